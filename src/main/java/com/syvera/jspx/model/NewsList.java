/*
 * One page of news items together with its paging numbers: previous, next and current page, page
 * size, record count and page count.
 */
package com.syvera.jspx.model;

import java.util.ArrayList;

public class NewsList
{
    public int PrevPage;
    public int NextPage;
    public int PageSize;
    public int CurPage;
    public int RecordCount;
    public int PageCount;
    public ArrayList<News> PageList;
}
