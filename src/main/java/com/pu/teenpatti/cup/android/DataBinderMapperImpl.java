/*
 * Supplies the data-binding library with this module's layout and binding-name lookups, and adds
 * the base adapters mapper as its only dependency. Its tables are nearly empty: bindingIdArray and
 * layoutIds have no entries, and brNames has one name at id 0. As a result getLayoutId returns 0
 * for every tag, and both getDataBinder overloads end by returning null.
 */
package com.pu.teenpatti.cup.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  public static final SparseIntArray bindingIdArray = new SparseIntArray( 0 );

  @Override public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>( 1 );
    result.add( new androidx.databinding.library.baseAdapters.DataBinderMapperImpl() );
    return result;
  }

  @Override public ViewDataBinding getDataBinder(final DataBindingComponent component,
      final View view, final int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so with an empty array this is always 0 and
    // the tag check below is skipped.
    int localizedLayoutIdIndex = bindingIdArray.get( layoutId );
    // A positive index marks a layout known here. For such a layout the root view must carry the
    // tag that data binding writes, or a RuntimeException is thrown.
    if (localizedLayoutIdIndex > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException(
            StringDecoder.decode( "", "" ) );
      }
    }
    return null;
  }

  @Override public int getLayoutId(final String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIds.get( tag );
    // An unknown tag maps to 0, the same value returned for a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override public ViewDataBinding getDataBinder(final DataBindingComponent mRootComponent,
      final View[] views, final int layoutId) {
    // A null or empty array returns null before any lookup; otherwise only the first view's tag is
    // checked.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutIdIndex = bindingIdArray.get( layoutId );
    if (localizedLayoutIdIndex > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException( StringDecoder.decode( "", "" ) );
      }
    }
    return null;
  }

  @Override public String convertBrIdToString(final int id) {
    // SparseArray.get returns null for any id other than the single key 0.
    return BindingNames.brNames.get( id );
  }

  public static class BindingNames {
    public static final SparseArray<String> brNames = new SparseArray<>( 1 );

    static {
     brNames.put(0, StringDecoder.decode( "", "" ) );
    }
  }

  public static class LayoutIds {
    public static final HashMap<String, Integer> layoutIds = new HashMap<>( 0 );
  }
}
