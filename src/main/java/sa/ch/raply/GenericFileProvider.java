/*
 * A FileProvider subclass that adds nothing and inherits all its behaviour.
 */
package sa.ch.raply;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
