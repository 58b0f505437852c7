package com.sap.maf.uicontrols.calendar.model;

/**
 * A calendar that appointments belong to: its name and the colours its appointments are drawn in.
 */
public interface IMAFCalendar {

    String getName();

    int getColor();

    int getBorderColor();
}
