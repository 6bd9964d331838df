package app.util;

import java.util.List;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * The smallest number from 1 up that the list does not hold.
     */
    public static Integer nextAvailableNumber(List<Integer> usedNumbers) {
        int number = 1;
        while (usedNumbers.contains(number)) {
            number++;
        }
        return number;
    }
}
