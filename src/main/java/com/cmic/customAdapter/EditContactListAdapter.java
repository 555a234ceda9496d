/*
 * Builds the rows of a contact detail list from a list of Fields, and the static
 * ContactEditScreen.editFlag decides whether each row is read-only or editable. A field named
 * "Address" gets its own row type, and every other field uses the edit_list_row layout. The
 * hosting Context must implement three callback interfaces, because the adapter casts it to each
 * of them. In edit mode, text typed in an ordinary field goes back through onUpdateEditText with
 * the row position. Address rows are handed whole to onAddressRowOfContactEdited, and icon taps go
 * to onIntentButtonPressed. Rows are recycled through holder objects stored as the view tag.
 */
package com.cmic.customAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmic.ObjectClass.Fields;
import com.cmic.contactmanager.ContactEditScreen;
import com.cmic.contactmanager.R;
import com.cmic.interfaces.CreateEditUpdateContactTaskInterface;
import com.cmic.interfaces.EditTextUpdatedInterface;
import com.cmic.interfaces.InbuiltIntentApiInterface;

import java.util.ArrayList;

public class EditContactListAdapter extends BaseAdapter {

    /**
     * getItemViewType returns these values, and ListView uses them to index its recycled-view
     * pools, so they must stay within 0 to ITEM_VIEW_TYPE_COUNT - 1.
     */
    public static final int TYPE_SEPARATOR_ADDRESS = 0;
    public static final int TYPE_SEPARATOR_OTHER = 1;
    /**
     * Must equal the number of distinct values getItemViewType can return. A smaller count would
     * let a view built for one row type be handed back for the other.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    /**
     * The caller's list object is stored as it is, so later changes to it are seen by getCount and
     * getView once the ListView refreshes.
     */
    ArrayList<Fields> fieldsArrayList;
    /**
     * textTypeface is for labels and values. fontTypeface is an icon font whose glyphs are shown
     * by setting button text to single characters.
     */
    Typeface textTypeface,fontTypeface;
    Context _context;
    EditTextUpdatedInterface editTextCallback;
    CreateEditUpdateContactTaskInterface editContactCallback;
    InbuiltIntentApiInterface intentButtonCallback;
    private LayoutInflater mInflater;
    private SharedPreferences sp;

    /**
     * Each typeface is loaded from assets once here, not on every getView call.
     */
    public EditContactListAdapter(Context context, ArrayList<Fields> fieldsList ) {
        textTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        fontTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        fieldsArrayList = fieldsList;
        _context = context;
        // These three casts throw ClassCastException at construction if the context lacks any of
        // the three interfaces.
        editTextCallback = (EditTextUpdatedInterface) context;
        editContactCallback = (CreateEditUpdateContactTaskInterface) context;
        intentButtonCallback = (InbuiltIntentApiInterface)context;
        mInflater = LayoutInflater.from(_context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return fieldsArrayList.size();
    }

    @Override
    public Fields getItem(int position) {
        return fieldsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // fieldName must be non-null, because equals is called on it.
        Fields fieldObject = fieldsArrayList.get(position);
        // Case-sensitive exact match on the field name.
        return fieldObject.fieldName.equals("Address") ? TYPE_SEPARATOR_ADDRESS : TYPE_SEPARATOR_OTHER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // fieldObject and position are final because the click and text listeners created below
        // capture them.
        final Fields fieldObject = fieldsArrayList.get(position);

        int type = getItemViewType(position);
        VH_Other basicHolder = null;
        VH_Address_EditMode addressEditModeHolder = null;
        switch (type) {
            case TYPE_SEPARATOR_ADDRESS:
            {
                View v = convertView;
                if (ContactEditScreen.editFlag) {
                    // The same address row type is built from two layouts depending on editFlag. A
                    // recycled view is reused only when its tag is the edit-mode holder; any other
                    // view, including a read-only VH_Other one, is replaced by a fresh inflate.
                    if (v == null || !(v.getTag() instanceof VH_Address_EditMode)) {
                        addressEditModeHolder = new VH_Address_EditMode();
                        v = mInflater.inflate(R.layout.interface_address_layout, parent, false);
                        System.out.println("add c v i snull");

                        addressEditModeHolder.tv_name = (TextView) v.findViewById(R.id.tv_createAddress);
                        addressEditModeHolder.et_street1 = (EditText) v.findViewById(R.id.et_street1);
                        addressEditModeHolder.et_street2 = (EditText) v.findViewById(R.id.et_street2);
                        addressEditModeHolder.et_city = (EditText) v.findViewById(R.id.et_city);
                        addressEditModeHolder.et_zip = (EditText) v.findViewById(R.id.et_zip);
                        addressEditModeHolder.et_country = (EditText) v.findViewById(R.id.et_country);
                        addressEditModeHolder.btn_stateSelection = (Button) v.findViewById(R.id.btn_stateSelection);
                        addressEditModeHolder.tv_arrowImageForState = (TextView) v.findViewById(R.id.tv_arrowImageForState);
                        v.setTag(addressEditModeHolder);
                    } else {
                        System.out.println("add c v is not null");
                        addressEditModeHolder = (VH_Address_EditMode) v.getTag();
                    }

                    // Only the title is filled by the adapter. The street, city, zip, country and
                    // state views are left for the host, which receives the whole row view in the
                    // next call.
                    addressEditModeHolder.tv_name.setText(fieldObject.fieldName);
                    editContactCallback.onAddressRowOfContactEdited(v,ContactEditScreen.editFlag);

                } else {
                    // In read-only mode the address row reuses edit_list_row. A tag check like the
                    // one in edit mode makes sure an edit-mode address view is not cast to
                    // VH_Other.
                    if (v == null || !(v.getTag() instanceof VH_Other)) {
                        basicHolder = new VH_Other();
                        v = mInflater.inflate(R.layout.edit_list_row, parent, false);
                        basicHolder.tv_name = (TextView) v.findViewById(R.id.tv_editName);
                        basicHolder.et_fieldValue = (EditText) v.findViewById(R.id.et_editName);
                        basicHolder.btn_fieldIcon = (Button) v.findViewById(R.id.btn_fieldIcon);
                        v.setTag(basicHolder);
                    } else {
                        basicHolder = (VH_Other) v.getTag();
                    }

                    basicHolder.tv_name.setText(fieldObject.fieldName);
                    basicHolder.et_fieldValue.setText(fieldObject.fieldValue);
                    // The value is shown but disabled, so the read-only address row cannot be
                    // typed into.
                    basicHolder.et_fieldValue.setEnabled(false);

                    basicHolder.tv_name.setTypeface(textTypeface);
                    basicHolder.et_fieldValue.setTypeface(textTypeface);

                    // The icon button gets a fixed glyph and colour. Tapping it reports this
                    // field's name and position to the host.
                    basicHolder.btn_fieldIcon.setTypeface(fontTypeface);
                    basicHolder.btn_fieldIcon.setText("\uf08d");
                    basicHolder.btn_fieldIcon.setTextColor(Color.parseColor("#2222FF"));
                    // The host is notified for the read-only address row too, with editFlag false.
                    editContactCallback.onAddressRowOfContactEdited(v,ContactEditScreen.editFlag);
                    basicHolder.btn_fieldIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            intentButtonCallback.onIntentButtonPressed(fieldObject.fieldName, position);
                        }
                    });

                }
                // v may be a newly inflated view, so it is written back to convertView, which
                // getView returns.
                convertView = v;
            }
            break;

            case TYPE_SEPARATOR_OTHER:

            {
                // ListView passes back a convertView of the same view type, so here any non-null
                // view is taken as a VH_Other row.
                if (convertView == null) {
                    basicHolder = new VH_Other();
                    convertView = mInflater.inflate(R.layout.edit_list_row, parent, false);
                    basicHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_editName);
                    basicHolder.et_fieldValue = (EditText) convertView.findViewById(R.id.et_editName);
                    basicHolder.btn_fieldIcon = (Button) convertView.findViewById(R.id.btn_fieldIcon);
                        convertView.setTag(basicHolder);
                } else {
                    basicHolder = (VH_Other) convertView.getTag();
                }

                // A recycled row still carries the watcher bound to its previous position
                if (basicHolder.textWatcher != null) {
                    basicHolder.et_fieldValue.removeTextChangedListener(basicHolder.textWatcher);
                    basicHolder.textWatcher = null;
                }

                basicHolder.tv_name.setText(fieldObject.fieldName);
                // The old watcher is removed before this setText and the new one is added after
                // it, so loading a row's stored value is not reported to the host as an edit.
                basicHolder.et_fieldValue.setText(fieldObject.fieldValue);

                // The icon is hidden by default; only the read-only branch below makes it visible
                // again.
                basicHolder.btn_fieldIcon.setVisibility(View.GONE);

                if (ContactEditScreen.editFlag) {
                    basicHolder.et_fieldValue.setEnabled(true);

                    basicHolder.tv_name.setTypeface(textTypeface);
                    basicHolder.et_fieldValue.setTypeface(textTypeface);

                    // The field name serves as the hint only when the value is null or empty, for
                    // example an empty "Email" field shows "Email" greyed out.
                    if ((fieldObject.fieldValue == null) || (fieldObject.fieldValue.isEmpty())) {
                        basicHolder.et_fieldValue.setHint(fieldObject.fieldName);
                    }
                    // These three field names get their own keyboard. Any other field gets the
                    // plain text keyboard back, since a recycled row may still carry a phone one.
                    if (fieldObject.fieldName.equals("Email")) {
                        basicHolder.et_fieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    } else if (fieldObject.fieldName.equals("Mobile Phone")) {
                        basicHolder.et_fieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
                    } else if (fieldObject.fieldName.equals("Work Phone")) {
                        basicHolder.et_fieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
                    } else {
                        basicHolder.et_fieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    }

                    // The current value is reported for this position on every bind, so the host
                    // has a value for each row that has been shown even if the user never types in
                    // it.
                    editTextCallback.onUpdateEditText(fieldObject.fieldValue, position);

                    // A new watcher is made on each bind so that it captures this bind's position.
                    // It sends the full text after each change, not just the changed part.
                    basicHolder.textWatcher = new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            System.out.println("text changed");
                            editTextCallback.onUpdateEditText(s.toString(), position);
                        }
                    };
                    // The watcher is stored in the holder so the next bind of this recycled row
                    // can detach it.
                    basicHolder.et_fieldValue.addTextChangedListener(basicHolder.textWatcher);

                } else {

                    // In read-only mode the field cannot be edited, and the icon button becomes
                    // visible for the tap action.
                    basicHolder.et_fieldValue.setEnabled(false);

                    basicHolder.tv_name.setTypeface(textTypeface);
                    basicHolder.et_fieldValue.setTypeface(textTypeface);

                    basicHolder.btn_fieldIcon.setTypeface(fontTypeface);
                    basicHolder.btn_fieldIcon.setVisibility(View.VISIBLE);

                    // The action icon is hidden when the value is null or empty, since there is
                    // nothing to mail or call.
                    if (fieldObject.fieldName.equals("Email")) {
                        basicHolder.btn_fieldIcon.setText("\uf0e0");
                        basicHolder.btn_fieldIcon.setTextColor(Color.parseColor("#DADADA"));
                        if(fieldObject.fieldValue == null || fieldObject.fieldValue.isEmpty())
                            basicHolder.btn_fieldIcon.setVisibility(View.GONE);
                    } else if (fieldObject.fieldName.equals("Mobile Phone")) {
                        basicHolder.btn_fieldIcon.setText("\uf095");
                        basicHolder.btn_fieldIcon.setTextColor(Color.BLACK);
                        if(fieldObject.fieldValue == null || fieldObject.fieldValue.isEmpty())
                            basicHolder.btn_fieldIcon.setVisibility(View.GONE);
                    } else if (fieldObject.fieldName.equals("Work Phone")) {
                        basicHolder.btn_fieldIcon.setText("\uf095");
                        basicHolder.btn_fieldIcon.setTextColor(Color.BLACK);
                        if(fieldObject.fieldValue == null || fieldObject.fieldValue.isEmpty())
                            basicHolder.btn_fieldIcon.setVisibility(View.GONE);
                    }

                    // The click listener is replaced on every bind, so a recycled row reports its
                    // current field name and position, not those of an earlier row.
                    basicHolder.btn_fieldIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            intentButtonCallback.onIntentButtonPressed(fieldObject.fieldName, position);
                        }
                    });

                }

            }
            break;

            default:
                break;
        }


        return convertView;
    }

    /**
     * Holder for edit_list_row views. textWatcher is the listener currently attached to
     * et_fieldValue, kept so that it can be removed when the row is rebound.
     */
    static class VH_Other {
        TextView tv_name;
        Button btn_fieldIcon;
        EditText et_fieldValue;
        TextWatcher textWatcher;
    }

    /**
     * Holder for the edit-mode address layout. The adapter writes only tv_name; the other views
     * are looked up once so the holder carries them with the row.
     */
    static class VH_Address_EditMode {
        TextView tv_name;
        EditText et_street1;
        EditText et_street2;
        EditText et_city;
        EditText et_zip;
        EditText et_country;
        Button btn_stateSelection;
        TextView tv_arrowImageForState;

    }
}
