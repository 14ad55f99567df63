/*
 * Holds one page of a paged query: the page's records plus the size, page number, total count and
 * page count that describe it.
 */
package com.evdevik.common.model.result;

import java.util.List;

/**
 * 分页实体
 */
public class Page<T> {

    /**
     * 每页记录行数
     */
    private Integer pageSize;

    /**
     * 当前第几页
     */
    private Integer current;

    /**
     * 总记录数
     */
    private Long totalCount;

    /**
     * 总页数
     */
    private Integer totalPage;

    /**
     * 数据
     */
    private List<T> data;

    public Integer getPageSize() {
        return this.pageSize;
    }

    public Integer getCurrent() {
        return this.current;
    }

    public Long getTotalCount() {
        return this.totalCount;
    }

    public Integer getTotalPage() {
        return this.totalPage;
    }

    public List<T> getData() {
        return this.data;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Nothing here derives the page count from totalCount and pageSize; for 45 records at 10 per
     * page a caller must set 5 itself, and any unset field stays null.
     */
    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
