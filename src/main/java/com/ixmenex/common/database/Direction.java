package com.ixmenex.common.database;

/**
 * LIKE 의 % 위치 (FRONT: %x, BEHIND: x%, BOTH: %x%), 화면 텍스트에서는 FRONT 가 왼쪽, BEHIND 가 오른쪽.
 */
public enum Direction {
    FRONT, BEHIND, BOTH
}
