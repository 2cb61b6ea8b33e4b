/*
 * Class with no fields or behaviour beyond an empty constructor.
 */
package app.sync;

public class EmptyStub {

    public EmptyStub() {
    }

}
