package com.torvifen.model;

/**
 * 续保客户列表条目
 */
public class DealerReportContinueInsuListItem {
}
