/*
 * An empty FileProvider subclass that serves files through content URIs unchanged.
 */
package daltedex.sevenmins.sport;

import android.support.v4.content.FileProvider;

public class AbsShareProvider extends FileProvider
{

}
