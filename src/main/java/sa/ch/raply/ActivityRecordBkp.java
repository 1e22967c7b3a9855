/*
 * Declares an empty class with no fields or methods.
 */
package sa.ch.raply;

public class ActivityRecordBkp {}
