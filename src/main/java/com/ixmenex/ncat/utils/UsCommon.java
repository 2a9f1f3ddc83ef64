package com.ixmenex.ncat.utils;

import com.ixmenex.common.utils.DefCommon;

/**
 * description : 공통구현 Util
 */
public class UsCommon extends DefCommon{

}
