/*
 * One answer choice of a question; Selected is a boxed Boolean that starts as false.
 */
package com.syvera.jspx.model;

public class Option
{
    public String OptionID;
    public String OptionContent;
    public int OptionIndex;
    public int QuestionID;
    public Boolean Selected = false;
}
