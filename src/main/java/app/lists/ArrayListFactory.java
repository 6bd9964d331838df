/*
 * Creates a new, empty raw ArrayList on each call of its one static method.
 */
package app.lists;

import java.util.ArrayList;

public abstract class ArrayListFactory {

    public static ArrayList newList() {
        return new ArrayList<>();
    }
}
