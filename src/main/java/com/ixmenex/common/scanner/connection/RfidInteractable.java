/*
 * Tag operations a scanner may offer to RFID screens. Most have defaults that return false or null
 * or do nothing, so unsupported features simply report failure; both setSearch forms, removeSearch
 * and two-argument writeTag must be implemented.
 */
package com.ixmenex.common.scanner.connection;

import com.ixmenex.common.utils.DefConst;

public interface RfidInteractable {
    default boolean tagLock(String code, String bank) {
        return false;
    }
    default boolean tagLock(String encryption, String code, String bank) {
        return false;
    }
    default boolean writeAccessPassword(String pass, String oldPass) {
        return false;
    }
    default boolean writeAccessPassword(String encryption, String pass, String oldPass) {
        return false;
    }
    default boolean readAccessPassword(String oldPass) {
        return false;
    }
    default boolean writeKillPassword(String pass, String oldPass) {
        return false;
    }
    default boolean writeKillPassword(String encryption, String pass, String oldPass) {
        return false;
    }
    default boolean readKillPassword(String oldPass) {
        return false;
    }
    default void killTag(String pass, String pcEpc) { }
    default String killTagZebra(String epc, String password) {
        return null;
    }
    /**
     *
     * @param code RFID code
     * @param keyword mapping list keyword
     * @param otherCodeList
     * @return 성공여부
     */
    boolean setSearch(String code, String keyword, String otherCodeList) throws DefConst.MappingListNotFoundException;

    /**
     * Single-code search, declared without the mapping-list exception of the three-argument form.
     */
    boolean setSearch(String code);
    void removeSearch();
    /**
     * Uses a fixed eight-character password string, so callers that need a real access password
     * must call the two-argument form.
     */
    default void writeTag(String data) {
        writeTag("00000000", data);
    }
    /**
     * Does nothing unless a scanner overrides it.
     */
    default void writeTag(String encGenType, String data, String accessPw) {

    }
    void writeTag(String pwd, String data); // EPC write
}
