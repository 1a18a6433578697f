/*
 * Plain record of one news item, with author, title, image URL, release date and content kept as
 * strings, plus numeric dept, area, state and category codes.
 */
package com.syvera.jspx.model;

public class News
{
    public int DeptId;
    public int News_Id;
    public String News_Author;
    public String News_Title;
    public String News_ImgUrl;
    public String News_ReleaseDate;
    public int News_AreaCode;
    public String News_IP;
    public int News_State;
    public String Person_TypeID;
    public int Category_Id;
    public String News_Content;
}
