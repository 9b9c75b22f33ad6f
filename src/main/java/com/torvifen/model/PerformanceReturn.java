/*
 * Wraps one Performance and a separate SystemReturn in sys; both start null, so each getter
 * returns null until the matching setter runs.
 */
package com.torvifen.model;

public final class PerformanceReturn extends SystemReturn {

    private Performance performace;
    private SystemReturn sys;
    public SystemReturn getSys() {
        return sys;
    }

    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }
    public Performance getPerformace() {
        return performace;
    }

    public void setPerformace(Performance performace) {
        this.performace = performace;
    }
}
