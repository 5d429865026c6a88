/*
 * Shows a button that opens a chooser between the two decoding modes. On register it picks how the
 * chooser appears: if the decodingTypeContainer attribute resolves to a VDVideoControlContainer in
 * the hosting Activity, clicks toggle that container; otherwise an AlertDialog is built once from
 * DecodingAdapter's three rows and clicks show it. Choosing a row whose mode differs from the
 * stored DecodingSettings value stores the new mode, reopens the player at the current position
 * and dismisses the dialog. Every click first tells PlayerController that the decoding menu
 * opened; the dialog's cancel button reports cancel and then close.
 */
package com.sina.sinavideo.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sina.sinavideo.sdk.PlayerController;
import com.sina.sinavideo.sdk.VDVideoConfig;
import com.sina.sinavideo.sdk.container.VDVideoControlContainer;
import com.sina.sinavideo.sdk.utils.DecodingSettings;
import com.sina.video.res.R;

public class VDVideoDecodingButton extends ImageButton implements AttachableContainer{

    /**
     * Stays -1 when the layout gives no container, which sends register down the dialog path.
     */
    private int containerId = -1;
    /**
     * Resource of the row layout for the dialog; -1 until read, then replaced by the default row
     * layout if still unset.
     */
    private int itemLayoutId = -1;
    /**
     * Looked up on the first register and kept; once non-null, later registers neither look it up
     * again nor build a dialog.
     */
    VDVideoControlContainer container = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Built at most once, and only when no container was found.
     */
    AlertDialog dialog = null;

    public VDVideoDecodingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VDVideoDecodingButton);
        if (a != null) {
            // getIndexCount covers only attributes present in the layout, so absent ones keep
            // their -1 sentinel.
            for (int i = 0; i < a.getIndexCount(); i++) {
                switch (a.getIndex(i)) {
                    case R.styleable.VDVideoDecodingButton_decodingTypeContainer:
                        containerId = a.getResourceId(i, -1);
                        break;
                    case R.styleable.VDVideoDecodingButton_decodingTypeDialogAdapter:
                        itemLayoutId = a.getResourceId(i, -1);
                        break;
                }
            }
            a.recycle();
        }

        if (itemLayoutId == -1) {
            itemLayoutId = R.layout.default_decodingtype_adapter;
        }

        // Same background fallback as above: the default drawable is used only when
        // android:background is absent.
        TypedArray background = context.obtainStyledAttributes(attrs,
                new int[] {
                    android.R.attr.background
                });
        if (background != null) {
            int value = background.getResourceId(0, -1);
            if (value == -1)
                this.setBackgroundResource(R.drawable.decoding_setting);
            background.recycle();
        } else {
            this.setBackgroundResource(R.drawable.decoding_setting);
        }
    }

    @Override
    public void register() {
        // Hiding the button in soft-decoding configuration does not stop the rest of register, so
        // the container or dialog and the click listener are still set up.
        if(VDVideoConfig.decodingType == VDVideoConfig.eVDDecodingType.eVDDecodingTypeSoft){
            this.setVisibility(View.GONE);
        }
        if (container == null) {
            if (containerId != -1) {
                // Requires the context to be an Activity, since the lookup goes through the
                // Activity's view tree.
                container = (VDVideoControlContainer) ((Activity) context).findViewById(containerId);
            }
            if (container != null) {
                // The container starts hidden, so the first click shows it.
                container.setVisibility(View.GONE);
            } else {
                // The adapter is given a null click listener, so row selection is handled by the
                // listeners each row view sets on itself.
                if (dialog == null)
                    dialog = new AlertDialog.Builder(context)
                            .setTitle("切换播放器")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setAdapter(new DecodingAdapter(), null)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel is reported before close, in that order.
                                    PlayerController.getInstance().onDecodingMenuCancel();
                                    PlayerController.getInstance().onDecodingMenuClose();
                                }
                            })
                            .create();
            }
        }

        // Set on every register, replacing any previous listener.
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reported on each click, including a click that hides an already visible
                // container.
                PlayerController.getInstance().onDecodingMenuOpen();

                if (container != null) {
                    if (container.getVisibility() == View.VISIBLE) {
                        container.setVisibility(View.GONE);
                    } else {
                        container.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void unregister() {
        // dismiss takes the window away; the dialog instance is kept and shown again on the next
        // click.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Supplies a fixed three rows: row 0 is a prompt with no radio button, row 1 selects hardware
     * decoding and row 2 selects non-hardware decoding, labelled from decodingTypeNames entries 0
     * and 1.
     */
    private final class DecodingAdapter extends BaseAdapter {

        private DecodingAdapter() {
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built from their position alone, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row keeps its holder, but its label, radio visibility, listeners and
            // checked state are all set again below, so nothing carries over from its previous
            // position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(itemLayoutId, null);
                // Any row layout, default or custom, must contain a TextView tv1 and a RadioButton
                // rb1, or these casts and lookups fail.
                holder.label = (TextView) convertView.findViewById(R.id.tv1);
                holder.radio = (RadioButton) convertView.findViewById(R.id.rb1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String label = "";
            if (position == 0) {
                label += "想让画质更清晰、手机更省电？请使用高级播放器。";
            } else if (position == 1) {
                label += VDVideoConfig.decodingTypeNames[0];
            } else if (position == 2) {
                label += VDVideoConfig.decodingTypeNames[1];
            }

            if (position == 0) {
                holder.radio.setVisibility(View.GONE);
            } else {
                holder.radio.setVisibility(View.VISIBLE);
                // Position 1 means hardware and 2 means non-hardware. The setting is written and
                // the player reopened only when the choice differs from the stored value, and the
                // dialog is dismissed either way.
                holder.radio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean hardware = false;
                        if (position == 1) {
                            hardware = true;
                            if (hardware != DecodingSettings.isHardwareDecoding(context)) {
                                DecodingSettings.setHardwareDecoding(context, hardware);
                                // The position is read before reopening so playback resumes where
                                // it was.
                                long time = PlayerController.getInstance().getCurrentPosition();
                                PlayerController.getInstance().reopen(time);
                            }
                        } else if (position == 2) {
                            hardware = false;
                            if (hardware != DecodingSettings.isHardwareDecoding(context)) {
                                DecodingSettings.setHardwareDecoding(context, hardware);
                                long time = PlayerController.getInstance().getCurrentPosition();
                                PlayerController.getInstance().reopen(time);
                            }
                        }

                        dialog.dismiss();
                    }
                });
            }

            holder.label.setText(label);
            // Highlights the row while pressed and clears it on release; returning false leaves
            // the event for the row's click listener.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(0xff5cacee);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            // mode 0 means hardware is stored: for example, with hardware on, row 1 is checked and
            // row 2 unchecked; with it off, row 2 is checked. Row 0 is always unchecked and its
            // radio is hidden.
            int mode = DecodingSettings.isHardwareDecoding(context) ? 0 : 1;
            if ((mode == 0) && (position == 1)) {
                holder.radio.setChecked(true);
            } else if ((mode == 1) && (position == 2)) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }

            // The prompt row (position 0) passes the check below, ticks its hidden radio and
            // dismisses the dialog without changing the mode. The row that already matches the
            // stored mode does nothing and leaves the dialog open.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // only react when a different decoding mode than the current one is chosen
                    if (!((DecodingSettings.isHardwareDecoding(context) && position == 1) || (!DecodingSettings.isHardwareDecoding(context) && position == 2))) {
                        // The clicked view is the row itself, so its tag is that row's holder.
                        ViewHolder holder = (ViewHolder) v.getTag();
                        holder.radio.setChecked(true);

                        boolean hardware = false;
                        if (position == 1) {
                            hardware = true;
                            if (hardware != DecodingSettings.isHardwareDecoding(context)) {
                                DecodingSettings.setHardwareDecoding(context, hardware);
                                long time = PlayerController.getInstance().getCurrentPosition();
                                PlayerController.getInstance().reopen(time);
                            }
                        } else if (position == 2) {
                            hardware = false;
                            if (hardware != DecodingSettings.isHardwareDecoding(context)) {
                                DecodingSettings.setHardwareDecoding(context, hardware);
                                long time = PlayerController.getInstance().getCurrentPosition();
                                PlayerController.getInstance().reopen(time);
                            }

                        }

                        dialog.dismiss();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's label and radio so a recycled row skips findViewById.
     */
    private static final class ViewHolder {
        TextView label;
        RadioButton radio;
    }

}
