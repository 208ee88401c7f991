/*
 * DEFAULT_PRIORITY of 3 sits between Thread.MIN_PRIORITY (1) and NORM_PRIORITY (5). The thread
 * sets its priority and starts itself in the constructor, then runs the subclass's execute.
 * Because run and start are final, subclasses supply work only through execute, and calling start
 * ends in a RuntimeException.
 */
package com.calredor.framework.greenwood.utils;

/**
 * Поток, который запускается автоматически при создании
 */
public abstract class BackgroundThread extends Thread {
    public static final int DEFAULT_PRIORITY = 3;

    public BackgroundThread() {
        this(DEFAULT_PRIORITY);
    }

    public BackgroundThread(int priority) {
        setPriority(priority);
        //Запускаем поток напрямую, минуя переопределенный метод
        super.start();
    }

    @Override
    public final void run() {
        execute();
    }

    @Override
    public final synchronized void start() {
        super.start();
        throw new RuntimeException("BackgroundThread automatically starts runnable");
    }

    public abstract void execute();
}
