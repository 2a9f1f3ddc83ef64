package co.kr.veldazo.sled;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag selection masks (1 ~ 8) applied before an inventory.
 */
public class SelectionCriterias {
    public static final int CRITERIA_MAX_COUNT = 8;

    private final List<Criteria> mCriteria = new ArrayList<>();

    /**
     * @param memBank      memory bank 0 ~ 3
     * @param maskHex      mask, hex of even length
     * @param startPosByte mask start in the bank, in bytes
     * @param bitCount     mask length in bits (at most the mask's bits)
     * @param selectAction select action
     * @return 0, or -3 for a bad argument or a full list
     */
    public int makeCriteria(int memBank, String maskHex, int startPosByte, int bitCount, int selectAction) {
        if (memBank < 0 || memBank > 3 || maskHex == null || maskHex.length() == 0 || maskHex.length() % 2 != 0
                || !maskHex.matches("[0-9a-fA-F]+") || startPosByte < 0 || bitCount <= 0 || bitCount > maskHex.length() * 4
                || selectAction < 0 || mCriteria.size() >= CRITERIA_MAX_COUNT) {
            return SDConsts.RFResult.ARGUMENT_ERROR;
        }
        mCriteria.add(new Criteria(memBank, maskHex.toUpperCase(), startPosByte, bitCount, selectAction));
        return SDConsts.RFResult.SUCCESS;
    }

    public List<Criteria> getCriteria() {
        return mCriteria;
    }

    public static class Criteria {
        private final int mMemType;
        private final String mMask;
        private final int mStartPosByte;
        private final int mMaskLengthBit;
        private final int mAction;

        Criteria(int memType, String mask, int startPosByte, int maskLengthBit, int action) {
            mMemType = memType;
            mMask = mask;
            mStartPosByte = startPosByte;
            mMaskLengthBit = maskLengthBit;
            mAction = action;
        }

        public int getSelectMemType() {
            return mMemType;
        }

        public String getSelectMask() {
            return mMask;
        }

        public int getSelectStartPosByte() {
            return mStartPosByte;
        }

        public int getSelectMaskLengthBit() {
            return mMaskLengthBit;
        }

        public int getSelectAction() {
            return mAction;
        }
    }
}
