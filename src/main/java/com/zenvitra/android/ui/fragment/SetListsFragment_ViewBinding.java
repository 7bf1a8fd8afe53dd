/*
 * Extends the MediaListsFragment binding: after the parent binds its fields, this constructor
 * binds the related-sets picker of SetListsFragment, failing with an exception if the view is
 * missing or has the wrong type.
 */
package com.zenvitra.android.ui.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.view.RelatedSetsPickerView;

public class SetListsFragment_ViewBinding extends MediaListsFragment_ViewBinding {
	private SetListsFragment target;

	public SetListsFragment_ViewBinding(SetListsFragment target, View source) {
		super(target, source);

		this.target = target;

		target.mRelatedSetsPicker =
				Utils.findRequiredViewAsType(source, R.id.related_sets_picker, "field 'mRelatedSetsPicker'", RelatedSetsPickerView.class);
	}
}
