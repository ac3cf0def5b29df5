package fetch;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import coil.request.Options;

/**
 * Converts resource identifiers into Android resource URIs.
 */
public final class ResourceIdConverter implements ValueConverter {

    /**
     * True only when the id resolves to an entry name in the context's resources.
     */
    private final boolean isValidResource(int resId, Context context){

        final Resources resources = context.getResources();
        String name = null;

        try {
            name = resources.getResourceEntryName(resId);
        } catch (Resources.NotFoundException ignored){
            // an unknown id leaves the name null and is reported as invalid below
        }

        return (name != null);
    }

    @Override
    public Object convert(Object value, Options options) {
        // Any Number is accepted; long or double ids are narrowed by intValue.
        return toResourceUri(((Number)value).intValue(), options);
    }

    public Uri toResourceUri(int resId, Options options){

        // Unknown ids yield null instead of a URI.
        if (!isValidResource(resId, options.getContext())) return null;

        return Uri.parse("android.resource://" + options.getContext().getPackageName() + '/' + resId);
    }
}
