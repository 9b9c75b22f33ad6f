/*
 * Pairs one SaleReportPage with a SystemReturn held in sys, apart from the one it extends; both
 * fields read null until their setters run.
 */
package com.torvifen.model;

public final class SaleReportReturn extends SystemReturn{

    
    private SystemReturn sys;
    private SaleReportPage page;
    public SaleReportPage getPage() {
        return page;
    }
    public void setPage(SaleReportPage page) {
        this.page = page;
    }
    public SystemReturn getSys() {
        return sys;
    }
    public void setSys(SystemReturn systemReturn) {
        this.sys = systemReturn;
    }
}
