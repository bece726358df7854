/*
 * Backs a list of input rows built from Quadruples. In each one, first is the title, second
 * chooses the normal or warning panel, third is the subtitle and fourth is a code sent with
 * submitted text. getView inflates a row or reuses one through its ViewHolder tag, then fills it.
 * It also wires the submit button to call the listener with the typed text and the row's code.
 */
package unnamed;

import hu.ralnovik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class InputItemAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    public static LayoutInflater inflater = null;
    public List<Quadruple<String, Boolean, String, Integer>> items;
    public OnTextSubmitListener listener;

    public InputItemAdapter(Context context, List<Quadruple<String, Boolean, String, Integer>> items, OnTextSubmitListener listener) {
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the title string, not the Quadruple; getItemId is just the position.
        return items.get(position).first;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so the lookups run only for
        // newly inflated rows.
        if(convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.input_item, parent, false);
            holder.submitButton = (Button) vi.findViewById(R.id.button_submit);
            holder.panel = vi.findViewById(R.id.normal_panel);
            holder.input = (EditText) vi.findViewById(R.id.input_field);
            holder.subtitle = (TextView) vi.findViewById(R.id.subtitle_text);
            holder.warningPanel = vi.findViewById(R.id.warning_panel);
            holder.title = (TextView) vi.findViewById(R.id.title_text);
            TextView warn = (TextView) vi.findViewById(R.id.input_item_warning_text);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.title.setText(items.get(position).first);
        holder.submitButton.setTag(holder);
        // A new listener is set on every bind, so a recycled button submits the code of the
        // position it was last bound to.
        holder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder viewHolder = (ViewHolder)view.getTag();
                if(listener != null) {
                    // Text is upper-cased in the default locale, then trimmed: " ab1 " gives
                    // "AB1".
                    listener.onTextSubmitted(viewHolder.input.getText().toString().toUpperCase().trim(), items.get(position).fourth);
                }
            }
        });

        // second must be non-null because it is unboxed. A false item shows the warning panel in
        // place of the normal panel.
        if(items.get(position).second == true) {
            holder.panel.setVisibility(View.VISIBLE);
            holder.warningPanel.setVisibility(View.GONE);
            holder.subtitle.setText(items.get(position).third);
        } else {
            holder.panel.setVisibility(View.GONE);
            holder.warningPanel.setVisibility(View.VISIBLE);
            holder.subtitle.setText(items.get(position).third);
        }

        return vi;
    }

    public static class ViewHolder {
        public Button submitButton;
        public View panel;
        public EditText input;
        public TextView subtitle;
        public View warningPanel;
        public TextView title;
    }

    /**
     * Receives the processed input text and the fourth value of the row's Quadruple.
     */
    public static interface OnTextSubmitListener {
        public void onTextSubmitted(String content, Integer code);
    }

}
