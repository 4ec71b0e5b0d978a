/*
 * Lists the app's modules, each tied to a fixed integer index from 1 to 6, and getByIndex maps an
 * index back to its constant.
 */
package cn.jalvetix.matrix.model;

public enum ModuleType {

    HOTEL(1), FLIGHT(2), CAR(3), TRAIN(4), PROMOTION(5), ABOUT(6);

    private int mIndex;

    ModuleType(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Returns null for any index outside 1 to 6.
     */
    public static ModuleType getByIndex(int index) {
        if (index == 1) {
            return HOTEL;
        } else if (index == 2) {
            return FLIGHT;
        } else if (index == 3) {
            return CAR;
        } else if (index == 4) {
            return TRAIN;
        } else if (index == 5) {
            return PROMOTION;
        } else if (index == 6) {
            return ABOUT;
        }
        return null;
    }

}
