package com.ixmenex.common.model;

import com.ixmenex.common.domain.CDS;

import java.util.List;

/**
 * 년도, 시즌 코드 목록
 */
public class YearAndSeason {
    public List<CDS> years;
    public List<CDS> seasons;
}
