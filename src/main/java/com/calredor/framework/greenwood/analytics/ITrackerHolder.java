package com.calredor.framework.greenwood.analytics;

import com.google.android.gms.analytics.Tracker;

/**
 * Контракт, каритующий возможность отпраки событий
 */
public interface ITrackerHolder {
	/**
	 * Получение трекера
	 *
	 * @return трэкер
	 */
	Tracker getTracker();

	/**
	 * Отправка события с указанными параметрами
	 *
	 * @param category тип событий (обычно это элемент/экран приложения)
	 * @param action   действие/событие
	 * @param label    дополнительный параметр, значение события
	 * @param value    какое-то числовое значение для агрегации (опциональный/дополнительный параметр)
	 */
	void sendEvent(String category, String action, String label, long value);
}
