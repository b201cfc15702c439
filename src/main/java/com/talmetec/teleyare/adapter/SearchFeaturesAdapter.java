/*
 * A RecyclerView adapter that shows one input row per searchable SearchFeaturesModel, followed by
 * a footer row that holds a search button. setItems sorts the models into shown and hidden lists.
 * Each row picks its widget (text, number, spinner, switch, seek bar or multi-select) from the
 * model's field type. User changes are written back into the same model objects with setValue, so
 * getItems later returns the models with the values entered. Search requests from the footer
 * button or from a text field's editor action both go to the one SearChFeaturesAdapterListener.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.srearch.freatures.SearchFeaturesModel;
import com.talmetec.teleyare.views.MyMultiSelectView;

import java.util.ArrayList;

public class SearchFeaturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These act as switches, where a nonzero value turns the row on. With the header at 0 and the
     * footer at 1, positions 0..n-1 are models and position n is the footer.
     */
    private static final int USE_HEADER=0;
    private static final int USE_FOOTER=1;
    private static final int ITEM_TYPE_MAIN=0;
    private static final int ITEM_TYPE_HEADER=1;
    private static final int ITEM_TYPE_FOOTER=2;
    
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Searchable models that setItems kept out of the display. getItems still returns them, so
     * their values reach the caller.
     */
    private ArrayList<SearchFeaturesModel> mHiddenItems;
    /**
     * The models that are shown. Because there is no header row, adapter position i is
     * mItems.get(i) with no offset.
     */
    private ArrayList<SearchFeaturesModel> mItems;
    private Social mSocial;
    private Language mLanguage;
    /**
     * Starts as the no-op NONE, so a search click before any listener is set does nothing instead
     * of throwing.
     */
    private SearChFeaturesAdapterListener mListener=SearChFeaturesAdapterListener.NONE;
    /**
     * Remembered so that a footer created after setSearchButtonVisibility still gets the latest
     * state. It stays INVISIBLE until setItems receives a non-null list.
     */
    private int mBtnSearchVisibility=View.INVISIBLE;
    /**
     * The footer's button, captured when the footer holder is built. It is null until then, so
     * setSearchButtonVisibility only stores the value.
     */
    private Button mBtnSearch;
    public interface SearChFeaturesAdapterListener{
        public static SearChFeaturesAdapterListener NONE=new SearChFeaturesAdapterListener() {
            @Override
            public void onSearchClick(View view) {

            }
        };
        public void onSearchClick(View view);
    }
    /**
     * Both lists start empty, so until setItems is called only the footer row exists.
     */
    public SearchFeaturesAdapter(Context context){
        mContext=context;
        mSocial=Social.getInstance(mContext);
        mLanguage=Language.getInstance(mContext);
        inflater=LayoutInflater.from(mContext);
        mItems=new ArrayList<SearchFeaturesModel>();
        mHiddenItems=new ArrayList<SearchFeaturesModel>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rt=null;
        
        if( viewType==ITEM_TYPE_HEADER ){
            View view=inflater.inflate(R.layout.item_search_features_copy,parent,false);
            rt=new _ViewHolderHeader(view);
        }
        // The footer type gets the footer layout. Any other type ends up as a _ViewHolder on the
        // item layout.
        if( viewType==ITEM_TYPE_FOOTER){
            View view=inflater.inflate(R.layout.footer_search_feature,parent,false);
            rt=new _ViewHolderFooter(view);
        }else{ //main
            View view=inflater.inflate(R.layout.item_search_features_copy,parent,false);
            rt=new _ViewHolder(view);
        }
        return rt;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. Main rows index mItems with the raw position, which holds
        // because no header row shifts positions.
        if(holder instanceof _ViewHolderHeader){
            final _ViewHolderHeader viewHolder=(_ViewHolderHeader)holder;
            viewHolder.fill();
        }else if(holder instanceof  _ViewHolderFooter){
            final _ViewHolderFooter viewHolder=(_ViewHolderFooter)holder;
            viewHolder.fill();
        }else {
            SearchFeaturesModel item=mItems.get(position);
            _ViewHolder viewHolder=(_ViewHolder)holder;
            viewHolder.fill(item);
        }
    }

    @Override
    public int getItemCount() {
        // Example: with 3 models this gives 0 + 3 + 1 = 4 rows, the last being the footer.
        int size=0;
        if( USE_HEADER!=0 )size++;
        size+=mItems.size();
        if( USE_FOOTER!=0 ) size++;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 models, position 3 matches isFooterPosition and returns
        // ITEM_TYPE_FOOTER, while positions 0..2 stay ITEM_TYPE_MAIN.
        int rt=ITEM_TYPE_MAIN;
        if( USE_HEADER!=0 && isHeaderPosition(position) ){
            rt=ITEM_TYPE_HEADER;
        }
        if( USE_FOOTER!=0 && isFooterPosition(position) ){
            rt=ITEM_TYPE_FOOTER;
        }
        return rt;
    }

    /**
     * Null clears the list and leaves the search button as it was; a non-null list also shows the
     * button. Non-searchable models are dropped. Hidden ones are kept for getItems() but never
     * shown, and mHiddenItems is rebuilt here on each call.
     */
    public void setItems(ArrayList<SearchFeaturesModel> items){
        // Both lists are cleared first so repeated calls replace the content rather than add to
        // it.
        mItems.clear();
        mHiddenItems.clear();
        if( items!=null ){
            setSearchButtonVisibility(View.VISIBLE);
            for(SearchFeaturesModel _item:items){
                if( !_item.isSearchable() )continue;
                if( _item.isHidden() ){
                    mHiddenItems.add(_item);
                }else{
                    mItems.add(_item);
                }
            }
        }
        // Rebinds every row, including the footer.
        notifyDataSetChanged();
    }
    /**
     * Builds a new list with hidden models first, then shown ones. The elements are the same
     * objects the row listeners call setValue on.
     */
    public ArrayList<SearchFeaturesModel> getItems(){
        ArrayList<SearchFeaturesModel> rt=new ArrayList<SearchFeaturesModel>();
        rt.addAll(mHiddenItems);
        rt.addAll(mItems);
        return rt;
    }
    public void setSearChFeaturesAdapterListener(SearChFeaturesAdapterListener listener){
        mListener=listener;
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setSearchButtonVisibility(int visibility){
        mBtnSearchVisibility=visibility;
        if(mBtnSearch!=null){
            mBtnSearch.setVisibility(visibility);
        }
    }
    
    /**
     * Only consulted when USE_HEADER is nonzero.
     */
    private boolean isHeaderPosition(int position){
        if( position==0 ) return true;
        return false;
    }
    /**
     * The footer comes right after the last model, so its position equals mItems.size().
     */
    private boolean isFooterPosition(int position){
        if( position==mItems.size() ) return true;
        return false;
    }
    /**
     * An id/title pair used as a spinner entry. toString returns the title, which is the text
     * ArrayAdapter shows for each entry.
     */
    public static class SpinnerItem{
        public String id;
        public String title;
        public SpinnerItem(String _id, String _title){
            id=_id;
            title=_title;
        }
        /**
         * A placeholder with null id and title, placed first in every spinner list. Its null id
         * means indexOf never matches it.
         */
        public static SpinnerItem getEmptyItem(){
            SpinnerItem rt=new SpinnerItem(null,null);
            return rt;
        }

        @Override
        public String toString() {
            return title;
        }
        /**
         * Linear search by id. It returns -1 when the list is null or no entry matches, and skips
         * entries whose id is null. Example: for [empty, (a,A), (b,B)] and "b", the loop passes
         * i=0 and i=1 and returns 2.
         */
        public static int indexOf(ArrayList<SpinnerItem> items, String item_id){
            int rt=-1;
            if( items!=null ){
                int i=0;
                for(SpinnerItem i_item:items){
                    if( i_item.id!=null && i_item.id.equals(item_id) ){
                        rt=i;
                        break;
                    }
                    i++;
                }
            }
            return rt;
        }
    }
    /**
     * Header holder with no bound views; fill does nothing.
     */
    public class _ViewHolderHeader extends RecyclerView.ViewHolder{
        public _ViewHolderHeader(View rootView) {
            super(rootView);
        }

        public void fill() {
            
        }
    }
    public class _ViewHolderFooter extends RecyclerView.ViewHolder{
        private Button btnSearch;
        /**
         * The constructor casts mContext to BaseActivity, so the adapter must be built with a
         * BaseActivity context or creating the footer throws ClassCastException.
         */
        public _ViewHolderFooter(View rootView) {
            super(rootView);
            ((BaseActivity)mContext).initLanguage(rootView);
            
            btnSearch=(Button)rootView.findViewById(R.id.btnOK);
            // Applies the stored visibility first, then registers the button so later
            // setSearchButtonVisibility calls reach it directly.
            btnSearch.setVisibility(mBtnSearchVisibility);
            mBtnSearch=btnSearch;
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the click to the current listener, which is NONE unless one was
                    // set.
                    mListener.onSearchClick(view);
                }
            });
        }

        public void fill() {
            
        }
    }
    /**
     * Holds one layout that contains every widget kind. fill hides them all and then shows only
     * those for the model's field type, so a recycled holder can switch between types.
     */
    public class _ViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        private EditText editText;
        private CardView cardEditText;
        private Spinner spinner;
        private CardView cardSpinner;
        private CardView cardSeekbar;
        private TextView tvTitle;
        private TextView tvSeekBarValue;
        private SeekBar seekBar;
        private SwitchCompat switchCompat;
        private CardView cardSwitch;
        private Button button;
        private MyMultiSelectView myMultiSelectView;
        /**
         * Views are looked up once here. Each m_init_ method attaches a listener that takes the
         * model from rootView's tag and writes user changes into it.
         */
        public _ViewHolder(View rootView) {
            super(rootView);
            tvTitle=(TextView)rootView.findViewById(R.id.tvTitle);
            tvSeekBarValue=(TextView)rootView.findViewById(R.id.tvSeekBarValue);
            cardSpinner=(CardView)rootView.findViewById(R.id.cardSpinner);
            cardEditText=(CardView)rootView.findViewById(R.id.cardEditText);
            cardSeekbar=(CardView)rootView.findViewById(R.id.cardSeekbar);
            cardSwitch=(CardView)rootView.findViewById(R.id.cardSwitch);
            // The field is the lyRoot view, which is the view that fill tags with the model.
            this.rootView=rootView.findViewById(R.id.lyRoot);
            m_init_spinner(rootView);
            m_init_editText(rootView);
            m_init_switchCompat(rootView);
            m_init_seekBar(rootView);
            m_init_button(rootView);
            m_init_multiSelectView(rootView);
        }
        public void fill(SearchFeaturesModel searchFeaturesModel) {
            // The tag is set before any widget is filled, because setText and setProgress below
            // can fire listeners that look up the tagged model.
            rootView.setTag(searchFeaturesModel);
            
            tvTitle.setText(searchFeaturesModel.getTitle());

            // For an unknown field type only the title is set, and the widgets keep their previous
            // visibility.
            switch (searchFeaturesModel.getFieldType()) {
                case SearchFeaturesModel.FIELD_TYPE_STRING:
                    m_fill_item_for_string(searchFeaturesModel);
                    break;

                case SearchFeaturesModel.FIELD_TYPE_CHECK_BOX_MULTI_SELECT:
                    m_fill_item_for_checkboxMultiSelect(searchFeaturesModel);
                    break;

                case SearchFeaturesModel.FIELD_TYPE_SPINNER:
                    m_fill_item_for_spinner(searchFeaturesModel);
                    break;

                case SearchFeaturesModel.FIELD_TYPE_SWITCH_COMPAT:
                    m_fill_item_for_switchCompat(searchFeaturesModel);
                    break;
                    
                case SearchFeaturesModel.FIELD_TYPE_INT:
                    m_fill_item_for_integer(searchFeaturesModel);
                    break;
                    
                case SearchFeaturesModel.FIELD_TYPE_INT_SEEK:
                    m_fill_item_for_integerSeekMode(searchFeaturesModel);
                    break;
                    
                default:
                    
            }
            
            rootView.invalidate();
        }

        /**
         * The switch label is the first fieldsTitles entry, or the language text "choose_one" when
         * there are none. It starts checked from value._boolean and unchecked when there is no
         * value.
         */
        private void m_fill_item_for_switchCompat(SearchFeaturesModel model) {
            m_invisibleAllViews();
            switchCompat.setVisibility(View.VISIBLE);
            cardSwitch.setVisibility(View.VISIBLE);
            //set details of model
            if( model.getFieldsTitles()!=null && model.getFieldsTitles().size()>0 ){
                switchCompat.setText( model.getFieldsTitles().get(0) );
            }else{
                switchCompat.setText(mLanguage.getText("choose_one"));
            }
            // The write-back listener is an OnClickListener rather than a checked-change listener,
            // so setChecked here does not call setValue.
            if( model.getValue()!=null ){
                switchCompat.setChecked(model.getValue()._boolean);
            }else{
                switchCompat.setChecked(false);
            }
        }

        private void m_fill_item_for_spinner(SearchFeaturesModel model) {
            m_invisibleAllViews();
            spinner.setVisibility(View.VISIBLE);
            cardSpinner.setVisibility(View.VISIBLE);
            //set details of model
            ArrayList<SpinnerItem> items=m_getSpinnerItem(model);
            // The raw ArrayAdapter displays each SpinnerItem through toString, which returns its
            // title.
            ArrayAdapter arrayAdapter=new ArrayAdapter(mContext,android.R.layout.simple_spinner_item,items);
            spinner.setAdapter(arrayAdapter);
            // _strings[0] is the id stored by onItemSelected. When there is no value, the
            // selection is left at the adapter's default.
            if( model.getValue()!=null ){
                spinner.setSelection(SpinnerItem.indexOf(items, model.getValue()._strings[0]));
            }
        }

        private void m_fill_item_for_checkboxMultiSelect(SearchFeaturesModel model) {
            m_invisibleAllViews();
            myMultiSelectView.setVisibility(View.VISIBLE);
            // A stored value is the item list from the change listener, so ticks survive
            // rebinding. Otherwise a fresh, all-unchecked list is built from fields and titles.
            if( model.getValue()!=null ){
                myMultiSelectView.setMultiSelectItem(model.getValue()._multiSelectItemList);
            }else{
                myMultiSelectView.setMultiSelectItem( m_getMultiSelectItems(model) );
            }
        }

        private void m_fill_item_for_integerSeekMode(SearchFeaturesModel model) {
            m_invisibleAllViews();
            seekBar.setVisibility(View.VISIBLE);
            cardSeekbar.setVisibility(View.VISIBLE);
            tvSeekBarValue.setVisibility(View.VISIBLE);
            // The maximum comes from the second fields entry. It needs at least two entries, and
            // Integer.parseInt throws NumberFormatException if that entry is not a plain integer.
            int MAX=Integer.parseInt(model.getFields().get(1));
            seekBar.setMax(MAX);
            // With no value the bar starts at its maximum. tvSeekBarValue is not set here; its
            // text is written by onProgressChanged.
            if( model.getValue()!=null ){
                seekBar.setProgress(model.getValue()._int);
            }else{
                seekBar.setProgress(MAX);
            }
        }

        private void m_fill_item_for_integer(SearchFeaturesModel model) {
            m_invisibleAllViews();
            editText.setVisibility(View.VISIBLE);
            cardEditText.setVisibility(View.VISIBLE);
            // Number rows reuse the text field with a numeric keyboard, and the entry is still
            // stored as a String through the TextWatcher.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setText fires the TextWatcher added in m_init_editText, so binding also calls
            // setValue with the shown text, even when that text is "".
            if( model.getValue()!=null ){
                editText.setText(model.getValue()._string);
            }else{
                editText.setText("");
            }
        }

        private void m_fill_item_for_string(SearchFeaturesModel model) {
            m_invisibleAllViews();
            editText.setVisibility(View.VISIBLE);
            cardEditText.setVisibility(View.VISIBLE);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            if( model.getValue()!=null ){
                editText.setText(model.getValue()._string);
            }else{
                editText.setText("");
            }
        }

        private void m_init_button(View rootView) {
            button=(Button)rootView.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchFeaturesModel tag=(SearchFeaturesModel)rootView.getTag();
                }
            });
        }

        /**
         * Stores the chosen entry as a {id, title} array. Picking the leading empty item stores
         * {null, null}.
         */
        private void m_init_spinner(View rootView) {
            spinner=(Spinner)rootView.findViewById(R.id.spinner);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SearchFeaturesModel model=(SearchFeaturesModel)rootView.getTag();
                    SpinnerItem spinnerItem=(SpinnerItem)spinner.getAdapter().getItem(i);
                    model.setValue(
                            new SearchFeaturesModel.MyFeatureValue(
                                    new String[]{
                                            spinnerItem.id,
                                            spinnerItem.title
                                    }
                            )
                    );
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        private void m_init_editText(View rootView) {
            editText=(EditText)rootView.findViewById(R.id.editText);
            // Pressing the keyboard's action key requests a search just as the footer button does.
            // Returning true consumes the event.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    mListener.onSearchClick(textView);
                    return true;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                // Every edit replaces the model's value with the whole current text as a String.
                @Override
                public void afterTextChanged(Editable editable) {
                    SearchFeaturesModel model=(SearchFeaturesModel)rootView.getTag();
                    model.setValue(editable.toString());
                }
            });
        }

        private void m_init_multiSelectView(View rootView) {
            myMultiSelectView=(MyMultiSelectView)rootView.findViewById(R.id.multiSelectView);
            // The listener stores the whole item list, which is what
            // m_fill_item_for_checkboxMultiSelect reads back.
            myMultiSelectView.setonMultiSelectChangeListener(new MyMultiSelectView.onMultiSelectChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b, ArrayList<MyMultiSelectView.MultiSelectItem> items, int i) {
                    SearchFeaturesModel model=(SearchFeaturesModel)rootView.getTag();
                    model.setValue(items);
                }
            });
        }

        private void m_init_seekBar(View rootView) {
            seekBar=(SeekBar)rootView.findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    SearchFeaturesModel model=(SearchFeaturesModel)rootView.getTag();
                    String format="%d";
                    if( model.getFieldsTitles().size()==3 ){
                        if( i==seekBar.getMax() ){
                            format=model.getFieldsTitles().get(2);
                        }else if( i==0 ){
                            format=model.getFieldsTitles().get(0);
                        }else{
                            format=model.getFieldsTitles().get(1);
                        }
                    }
                    tvSeekBarValue.setText(String.format(format,i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // The model is only updated when a touch drag ends, so setProgress calls from fill
                // never write a value.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    SearchFeaturesModel model=(SearchFeaturesModel)rootView.getTag();
                    model.setValue(seekBar.getProgress());
                }
            });
        }

        private void m_init_switchCompat(View rootView) {
            switchCompat=(SwitchCompat)rootView.findViewById(R.id.switchCompat);
            // Uses a click listener so only user taps store the checked state.
            switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchFeaturesModel model=(SearchFeaturesModel)rootView.getTag();
                    model.setValue(switchCompat.isChecked());
                }
            });
        }

        /**
         * Hides every optional widget so a recycled holder does not keep widgets from the previous
         * field type. Each m_fill_item_for_ method then shows its own.
         */
        private void m_invisibleAllViews() {
            editText.setVisibility(View.GONE);
            cardEditText.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            cardSpinner.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            cardSeekbar.setVisibility(View.GONE);
            switchCompat.setVisibility(View.GONE);
            cardSwitch.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            tvSeekBarValue.setVisibility(View.GONE);
            myMultiSelectView.setVisibility( View.GONE );
        }

        /**
         * Builds the empty item followed by one item per title, paired with the field at the same
         * index. Example: fields [a,b] and titles [A,B] give [empty, (a,A), (b,B)]. With no titles
         * the list is empty, without even the empty item.
         */
        private ArrayList<SpinnerItem> m_getSpinnerItem(SearchFeaturesModel model) {
            ArrayList<SpinnerItem> rt=new ArrayList<SpinnerItem>();
            SpinnerItem spinnerItem;
            // The count is taken from the titles, so fields must have at least as many entries or
            // get(i) throws.
            int count=model.getFieldsTitles().size();
            for(int i=0;i<count;i++){
                if( i==0 ){
                    rt.add(SpinnerItem.getEmptyItem());
                }
                spinnerItem=new SpinnerItem( model.getFields().get(i) , model.getFieldsTitles().get(i) );
                rt.add(spinnerItem);
            }
            return rt;
        }

        /**
         * Builds one unchecked item per title, keyed by the field at the same index. fields must
         * be at least as long as the titles.
         */
        private ArrayList<MyMultiSelectView.MultiSelectItem> m_getMultiSelectItems(SearchFeaturesModel model) {
            ArrayList<MyMultiSelectView.MultiSelectItem> rt=new ArrayList<MyMultiSelectView.MultiSelectItem>();
            MyMultiSelectView.MultiSelectItem multiSelectItem;
            int length=model.getFieldsTitles().size();
            for(int i=0 ;i<length;i++){
                multiSelectItem=new MyMultiSelectView.MultiSelectItem();
                multiSelectItem.checked=false;
                multiSelectItem.title=model.getFieldsTitles().get(i);
                multiSelectItem.key=model.getFields().get(i);
                rt.add(multiSelectItem);
            }
            return rt;
        }
    }

}
