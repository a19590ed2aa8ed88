/*
 * A Fresco SimpleDraweeView that can load its image from XML attribute index 0, given as a literal
 * uri string, a drawable reference or a string-resource reference. The setActualImage overloads
 * turn strings, resource ids, Android Uris and java.net.URIs into the Uri that setImageURI needs.
 * The aspect-ratio setters accept float or double.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URI;

import ro.dornevik.main.AppResources;

public class ICSimpleDraweeView extends SimpleDraweeView {
	
	/**
	 * Unlike the other constructors, this one reads no attributes.
	 */
	public ICSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	public ICSimpleDraweeView(Context context) {
		super(context);
		initAttributes(context, null, 0, 0);
	}

	public ICSimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	public ICSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle, 0);
	}
	
	private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.ICSimpleDraweeView, defStyle, defStyleRes);
		try {
			// the attribute may be a plain uri string or a @drawable / @string reference
			String backValue = a.getString(0);
			// A resource id of 0 means the attribute held a literal string; otherwise getString
			// has already resolved a string resource to its text. An early return still recycles
			// the TypedArray through finally.
			int backId = a.getResourceId(0, 0);
			if (backId == 0 && backValue == null) {
				return;
			}
			if (backId == 0) {
				setActualImage(backValue);
			} else {
				String resourceType = this.getResources().getResourceTypeName(backId);
				if (resourceType == null) {
					return;
				}
				if (resourceType.compareTo("drawable") == 0) {
					// Drawables load through a local-resource uri built from their id; resource
					// types other than drawable and string are ignored.
					setActualImage(backId);
				} else if (resourceType.compareTo("string") == 0) {
					setActualImage(backValue);
				}
			}
		} finally {
			a.recycle();
		}
	}
	
	public void setActualImage(String uri) {
		if (uri == null) {
			return;
		}
		this.setImageURI(Uri.parse(uri));
	}
	
	public void setActualImage(int resourceId) {
		if (resourceId == 0) {
			return;
		}
		// The path is the decimal resource id under the local-resource scheme.
		Uri uri = new Uri.Builder()
			    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
			    .path(String.valueOf(resourceId))
			    .build();
		this.setImageURI(uri);
	}
	
	public void setActualImage(Uri uri) {
		this.setImageURI(uri);
	}
	
	public void setActualImage(URI uri) {
		if (uri == null) {
			// A null URI clears the image instead of being ignored.
			this.setImageURI((Uri)null);
		} else {
			this.setImageURI(Uri.parse(uri.toString()));
		}
	}
	
	public void setViewAspectRatio(float ratio) {
		this.setAspectRatio(ratio);
	}
	
	public void setViewAspectRatio(double ratio) {
		this.setAspectRatio((float)ratio);
	}
}
