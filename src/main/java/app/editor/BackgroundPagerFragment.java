/*
 * Hosts the background picker: tabs over a ViewPager whose pages BackgroundPagerAdapter builds
 * from a list of names, plus buttons to pick a gallery image or a color. onViewCreated first binds
 * the views and creates the adapter. Then setupTabs fills the names: two fixed entries, followed
 * by the top-level keys of the stored country JSON. A selected page, a picked image and a
 * confirmed color are each reported to the host activity through Listener, but only when the
 * activity implements it.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvenor.pastephoto.R;

import adapter.BackgroundPagerAdapter;
import app.editor2.EditorFragment;
import app.util.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackgroundPagerFragment extends EditorFragment implements View.OnClickListener {
    public static final String TAG = "d";
    /**
     * Request code that onActivityResult matches to know the result came from the image chooser.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView pickImageButton;
    public ImageView colorButton;
    /**
     * Page position i shows countries.get(i), and the page-change listener relies on that same
     * index.
     */
    public List<String> countries = new ArrayList<>();
    public BackgroundPagerAdapter pagerAdapter;
    /**
     * Null when the host activity does not implement Listener; every callback checks for this.
     */
    public Listener listener;

    public static BackgroundPagerFragment newInstance() {
        return new BackgroundPagerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupTabs();
    }

    public final void setupTabs() {
        // The fixed tabs come first. Their titles are the same strings BackgroundListFragment
        // checks to choose a loader, so a rename must change both. The list is emptied first, as
        // a view made again on the same fragment runs this again.
        countries.clear();
        countries.add("Local");
        countries.add("Free Style");
        loadCountryNames();
        // The adapter gets the list only after it is filled, so its page count includes the
        // country keys.
        pagerAdapter.setCountries(countries);
        // The two fixed names are always present here, so page 0 is always selected.
        if (countries.size() > 0) {
            viewPager.setCurrentItem(0);
        }
    }

    public final void loadCountryNames() {
        String json = AppSettings.getCountryBackgroundJson();
        Gson gson = new Gson();
        // Gson returns null for a null JSON string, which leaves only the fixed tabs; malformed
        // JSON makes fromJson throw.
        JsonObject countryBackgrounds = gson.fromJson(json, JsonObject.class);
        if (countryBackgrounds != null) {
            // Gson's JsonObject keeps keys in the order they appear in the text, so the tabs
            // follow the JSON's key order.
            Iterator<Map.Entry<String, JsonElement>> entries = countryBackgrounds.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, JsonElement> entry = entries.next();
                countries.add(entry.getKey());
            }
        }
    }

    public final void bindViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tab_layout);
        pickImageButton = view.findViewById(R.id.pick_image);
        colorButton = view.findViewById(R.id.colorButton);

        pickImageButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);


        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        pagerAdapter = new BackgroundPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // TabLayout takes its tab titles from the pager adapter and keeps selection in step with
        // the pager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // Unselected tab text is white; the selected tab uses the fore_selected_tab color
        // resource.
        tabLayout.setTabTextColors(Color.WHITE, getContext().getResources().getColor(R.color.fore_selected_tab));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (getListener(BackgroundPagerFragment.this) != null) {
                    // The position indexes countries directly, so the page order and the list order
                    // must match.
                    getListener(BackgroundPagerFragment.this).onCountrySelected((String) getCountries(BackgroundPagerFragment.this).get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public static List getCountries(BackgroundPagerFragment fragment) {
        return fragment.countries;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background_pager, container, false);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id picks the action.
        if (view.getId() == R.id.pick_image) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The chooser's result returns to this fragment's onActivityResult under
            // REQUEST_PICK_IMAGE.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), REQUEST_PICK_IMAGE);
        } else if (view.getId() == R.id.colorButton) {
            showColorPicker();
        }
    }

    public static Listener getListener(BackgroundPagerFragment fragment) {
        return fragment.listener;
    }

    public final void showColorPicker() {
        // getContext is null once the fragment is detached, and the dialog cannot be built without
        // it.
        if (getContext() == null) {
            return;
        }

        ColorPickerDialogBuilder.with(getContext())
                .setTitle(R.string.pick_background_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The mask drops the alpha byte before formatting six hex digits, so
                        // 0xFF3366CC becomes "#3366CC", and a half-transparent 0x80FF0000 becomes
                        // "#FF0000".
                        String selectedColorHex = String.format("#%06X", (0xFFFFFF & selectedColor));
                        if (getListener(BackgroundPagerFragment.this) != null) {
                            getListener(BackgroundPagerFragment.this).onColorPicked(selectedColorHex);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancel only closes the dialog; the listener is not told.
                        dialogInterface.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result counts only for this request code, a RESULT_OK status and non-null data;
        // anything else is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            if (listener != null) {
                listener.onImagePicked(data.getData());
            }
        }
    }


    /**
     * Implemented by the host activity to receive the picker's results, hooked up in onAttach.
     */
    public interface Listener {
        void onImagePicked(Uri uri);

        void onColorPicked(String hex);

        void onCountrySelected(String country);
    }
}
