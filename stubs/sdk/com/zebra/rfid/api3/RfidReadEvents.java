// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): a tag-read event (the tags are fetched with getReadTags).
package com.zebra.rfid.api3;

public class RfidReadEvents {
}
