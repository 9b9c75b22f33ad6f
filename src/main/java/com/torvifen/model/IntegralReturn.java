/*
 * Pairs one IntegralEntity with a separate SystemReturn held in sys, alongside the one it extends.
 */
package com.torvifen.model;

public final class IntegralReturn extends SystemReturn{

    private SystemReturn sys;
    /**
     * Starts as a fresh object, so getEntity returns non-null until setEntity(null).
     */
    private IntegralEntity entity = new IntegralEntity();
    public SystemReturn getSys() {
        return sys;
    }
    public void setSys(SystemReturn sys) {
        this.sys = sys;
    }
    public IntegralEntity getEntity() {
        return entity;
    }
    public void setEntity(IntegralEntity entity) {
        this.entity = entity;
    }
  
}
