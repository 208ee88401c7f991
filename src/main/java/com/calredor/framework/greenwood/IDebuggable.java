/*
 * Contract for objects that report, through isDebug, whether debug behavior applies.
 */
package com.calredor.framework.greenwood;

public interface IDebuggable {
    boolean isDebug();
}
