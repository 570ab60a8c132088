/*
 * Shows a two-deck bus seat map priced at 500 per seat, built in code as ImageViews inside three
 * LinearLayouts. The lower and upper tab buttons swap decks by clearing those layouts and
 * rebuilding them. Each seat's click listener toggles its image and tag and updates the shared
 * selectedSeats counter. It also shows or hides a footer with the count and total. An info area
 * opens a dialog that closes when its root layout is tapped. The done button opens payment_bus.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.R;

import java.util.ArrayList;

public class bus_details extends Fragment{
    View rootView;
    /**
     * Number of views built per column: 6 left seats, 4 right seats and 4 right beds on the lower
     * deck, and 6 left and 6 right on the upper deck. They are set in onCreateView before the
     * first deck is drawn.
     */
    Integer leftSeatCount, rightSeatCount, rightBedCount, upperLeftSeatCount, upperRightBedCount;
    /**
     * Containers the decks are drawn into. The upper deck leaves rightSeatLayout empty.
     * footerLayout holds the count and price and is hidden whenever no seat is selected.
     */
    LinearLayout leftSeatLayout, rightSeatLayout, rightBedLayout, footerLayout;
    RelativeLayout infoLayout;
    Button lowerButton, upperButton, doneButton;
    Dashboard dashboard;
    TextView seatText, priceText;
    /**
     * Holds "lower" or "upper" for the tab last chosen; it is read only once, in onCreateView.
     */
    String seatType;
    /**
     * Created once per view and reused: infoLayout shows it and a tap on its rootLayout dismisses
     * it.
     */
    private AlertDialog dialog;
    /**
     * Shared by every seat listener on both decks. Rebuilding a deck resets it, as every seat is
     * then drawn unselected.
     */
    int selectedSeats = 0;
    ArrayList<Integer> seatList = new ArrayList<Integer>();
    /**
     * Indexes of selected views in the upper deck's left column only; upper right beds are counted
     * in selectedSeats but not added here. Both deck builders clear it.
     */
    ArrayList<Integer> selectedUpperSeats = new ArrayList<Integer>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_details, container,false);

        leftSeatLayout = (LinearLayout) rootView.findViewById(R.id.left_seat);
        rightSeatLayout = (LinearLayout) rootView.findViewById(R.id.right_seat);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.footer);
        rightBedLayout = (LinearLayout) rootView.findViewById(R.id.right_bed);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.info);
        lowerButton = (Button) rootView.findViewById(R.id.lower);
        upperButton = (Button) rootView.findViewById(R.id.upper);
        doneButton = (Button) rootView.findViewById(R.id.done);
        seatText = (TextView) rootView.findViewById(R.id.seat);
        priceText = (TextView) rootView.findViewById(R.id.price);
        // The Theme_Translucent_NoTitleBar style gives the dialog no title bar and a translucent
        // window background over the fragment.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // These counts size the arrays and loops in set_lower_seats and set_upper_seats, so they
        // must be set before either method runs.
        leftSeatCount = 6;
        rightSeatCount = 4;
        rightBedCount = 4;
        upperLeftSeatCount = 6;
        upperRightBedCount = 6;
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);

        // The screen always opens on the lower deck, so the lower button is highlighted to match
        // and the check below always draws it.
        seatType = "lower";

        lowerButton.setBackgroundResource(R.color.active);
        lowerButton.setTextColor(getResources().getColor(R.color.white));

        if (seatType.contentEquals("lower")){
            set_lower_seats();
        }

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        // rootLayout is looked up in the dialog's constructor, so it already exists here, before
        // the dialog is first shown.
        dialog.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Switching decks rebuilds every seat as unselected and starts the count again at zero.
        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seatType = "lower";
                lowerButton.setBackgroundResource(R.color.active);
                lowerButton.setTextColor(getResources().getColor(R.color.white));
                // validity is the inactive colour; each tab listener sets both buttons, so only
                // the chosen tab looks active.
                upperButton.setBackgroundResource(R.color.validity);
                upperButton.setTextColor(getResources().getColor(R.color.black));
                //code to fill all seats
                set_lower_seats();
            }
        });

        upperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seatType = "upper";
                upperButton.setBackgroundResource(R.color.active);
                upperButton.setTextColor(getResources().getColor(R.color.white));
                lowerButton.setBackgroundResource(R.color.validity);
                lowerButton.setTextColor(getResources().getColor(R.color.black));
                //code to fill all seats
                set_upper_seats();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No Bundle is attached, so neither the seat count nor the price is passed to
                // payment_bus from here.
                payment_bus payment_fragment = new payment_bus();
                Dashboard d = (Dashboard) getActivity();
                d.load_fragment(payment_fragment);
            }
        });
        return rootView;

    }



    /**
     * Builds the lower deck in three blocks: tall framed seats on the left, small rectangles on
     * the right and framed beds in the right bed column. Each block has its own try, so an
     * exception in one is printed and the blocks after it are still built.
     */
    private void set_lower_seats(){
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();
        // The old views are gone, so the count and the upper list must restart at zero to match
        // the unselected seats drawn below.
        selectedSeats = 0;
        selectedUpperSeats.clear();
        footerLayout.setVisibility(View.GONE);
        try {
            // Sizes come from sdp dimension resources, converted to whole pixels for the current
            // screen density.
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._57sdp);

            int marginTop = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int marginBottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // Each listener finds its seat in this array through the captured index s, so the
            // array is final and stays filled while the views live.
            final ImageView[] seats = new ImageView[leftSeatCount];
            for (int i = 0; i < leftSeatCount; i++) {
                seats[i] = new ImageView(getContext());
                seats[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, marginTop, 0, marginBottom);

                seats[i].setLayoutParams(params);
                seats[i].setScaleType(ImageView.ScaleType.FIT_XY);
                // The tag holds the selection state, "sel_false" for free and "sel_true" for
                // chosen; each tap flips it and swaps the image to match.
                seats[i].setTag("sel_false");

                // A final copy of i is needed because the anonymous listener can capture only
                // final or effectively final locals.
                final int s = i;
                leftSeatLayout.addView(seats[i]);
                seats[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[s].getTag().toString().contentEquals("sel_false")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[s].setTag("sel_true");
                            selectedSeats++;
                        } else if (seats[s].getTag().toString().contentEquals("sel_true")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[s].setTag("sel_false");
                            selectedSeats--;
                        }

                        // The footer reflects every selected view on the current deck. For
                        // example, two left seats and one right seat give "Seat: 3" and "₹ 1500".
                        if (selectedSeats > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeats);
                            priceText.setText("₹ " + (selectedSeats * 500));
                        } else if (selectedSeats <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            int width = getResources().getDimensionPixelSize(R.dimen._35sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._30sdp);

            int marginTop = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int marginBottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // Right seats use their own plain and green drawables and are shorter (_30sdp). They
            // get only a bottom margin, so they sit closer together than the left column.
            final ImageView[] seats = new ImageView[rightSeatCount];
            for (int i = 0; i < rightSeatCount; i++) {
                seats[i] = new ImageView(getContext());
                seats[i].setImageResource(R.drawable.ic_rectangle_);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, 0, 0, marginBottom);

                seats[i].setLayoutParams(params);
                seats[i].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[i].setTag("sel_false");

                final int s = i;
                rightSeatLayout.addView(seats[i]);
                seats[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[s].getTag().toString().contentEquals("sel_false")) {
                            seats[s].setImageResource(R.drawable.ic_rectangle_green);
                            seats[s].setTag("sel_true");
                            selectedSeats++;
                        } else if (seats[s].getTag().toString().contentEquals("sel_true")) {
                            seats[s].setImageResource(R.drawable.ic_rectangle_);
                            seats[s].setTag("sel_false");
                            selectedSeats--;
                        }

                        if (selectedSeats > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeats);
                            priceText.setText("₹ " + (selectedSeats * 500));
                        } else if (selectedSeats <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._55sdp);

            int marginTop = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int marginBottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // Right beds reuse the left-seat drawables at _55sdp tall, against _57sdp on the left.
            final ImageView[] seats = new ImageView[rightBedCount];
            for (int i = 0; i < rightBedCount; i++) {
                seats[i] = new ImageView(getContext());
                seats[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, marginTop, 0, marginBottom);

                seats[i].setLayoutParams(params);
                seats[i].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[i].setTag("sel_false");

                final int s = i;
                rightBedLayout.addView(seats[i]);
                seats[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[s].getTag().toString().contentEquals("sel_false")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[s].setTag("sel_true");
                            selectedSeats++;
                        } else if (seats[s].getTag().toString().contentEquals("sel_true")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[s].setTag("sel_false");
                            selectedSeats--;
                        }

                        if (selectedSeats > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeats);
                            priceText.setText("₹ " + (selectedSeats * 500));
                        } else if (selectedSeats <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the upper deck. upperLeftSeatCount beds go in leftSeatLayout and upperRightBedCount
     * beds go in rightBedLayout, all at _40sdp by _55sdp. rightSeatLayout stays empty.
     */
    private void set_upper_seats(){
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();
        selectedSeats = 0;
        selectedUpperSeats.clear();
        footerLayout.setVisibility(View.GONE);
        try {
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._55sdp);

            int marginTop = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int marginBottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            final ImageView[] seats = new ImageView[upperLeftSeatCount];
            for (int i = 0; i < upperLeftSeatCount; i++) {
                seats[i] = new ImageView(getContext());
                seats[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, marginTop, 0, marginBottom);

                seats[i].setLayoutParams(params);
                seats[i].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[i].setTag("sel_false");

                final int s = i;
                leftSeatLayout.addView(seats[i]);
                seats[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[s].getTag().toString().contentEquals("sel_false")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[s].setTag("sel_true");
                            selectedSeats++;
                            // Recording s lets a later deselect remove the same index again.
                            selectedUpperSeats.add(s);
                        } else if (seats[s].getTag().toString().contentEquals("sel_true")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[s].setTag("sel_false");
                            selectedSeats--;
                            if (selectedUpperSeats.size()>=0) {
                                // The Integer cast selects remove(Object), which drops the value
                                // s. remove(int) would instead drop the element at position s. For
                                // example, with [3, 1] and s = 1, this leaves [3], not [1].
                                selectedUpperSeats.remove((Integer) s);
                            }
                        }
                        if (selectedSeats>0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeats);
                            priceText.setText("₹ " + (selectedSeats*500));
                        } else if (selectedSeats<=0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            int width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int height = getResources().getDimensionPixelSize(R.dimen._55sdp);

            int marginTop = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int marginBottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            final ImageView[] seats =  new ImageView[upperRightBedCount];
            for (int i = 0; i < upperRightBedCount; i++) {
                seats[i] = new ImageView(getContext());
                seats[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, marginTop, 0, marginBottom);

                seats[i].setLayoutParams(params);
                seats[i].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[i].setTag("sel_false");

                final int s = i;
                rightBedLayout.addView(seats[i]);
                seats[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[s].getTag().toString().contentEquals("sel_false")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[s].setTag("sel_true");
                            // Right beds add to the shared count and price like every other seat
                            // but are not recorded in selectedUpperSeats.
                            selectedSeats++;
                        } else if (seats[s].getTag().toString().contentEquals("sel_true")) {
                            seats[s].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[s].setTag("sel_false");
                            selectedSeats--;
                        }
                        if (selectedSeats>0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeats);
                            priceText.setText("₹ " + (selectedSeats*500));
                        } else if (selectedSeats<=0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inside this class, AlertDialog means this nested Dialog and not the platform type. It
     * inflates bus_info_dialog when constructed, so rootLayout is ready as soon as the object
     * exists.
     */
    public static class AlertDialog extends Dialog {

        RelativeLayout rootLayout;

        public AlertDialog(final Context context, int themeResId) {
            super(context, themeResId);
            // The layout must be set before findViewById, which searches the dialog's content
            // views for R.id.rl.
            setContentView(R.layout.bus_info_dialog);

            rootLayout = (RelativeLayout) findViewById(R.id.rl);
        }
    }
}
