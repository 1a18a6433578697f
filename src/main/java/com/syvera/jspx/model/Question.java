/*
 * One question with its content, type code, id and an array of answer options.
 */
package com.syvera.jspx.model;

public class Question
{
    public String QuestionContent;
    public int QuestionType;
    public int QuestionID;
    public Option[] Options;
}
