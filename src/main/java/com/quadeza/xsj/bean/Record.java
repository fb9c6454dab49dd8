package com.quadeza.xsj.bean;

/**
 * Event MainActivity posts each time it refreshes the home badge.
 */
public class Record {
}
