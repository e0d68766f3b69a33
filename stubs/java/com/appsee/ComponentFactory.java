// Stand-in for the Appsee SDK's ComponentFactory: hands out named stopwatches.
package com.appsee;

class ComponentFactory {
    private static ComponentFactory instance;

    static synchronized ComponentFactory getInstance() {
        if (instance == null) instance = new ComponentFactory();
        return instance;
    }

    TimerStats createTimer(String name) {
        return new TimerStats(name);
    }

    TimerStats getTimerStats(String name) {
        return new TimerStats(name);
    }

    private ComponentFactory() {
    }
}
