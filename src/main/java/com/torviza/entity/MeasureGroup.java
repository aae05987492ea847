package com.torviza.entity;

/**
 * A group of measure types (MeasureChild's group).
 */
public class MeasureGroup {
}
