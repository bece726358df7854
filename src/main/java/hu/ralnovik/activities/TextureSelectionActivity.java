/*
 * Shows a fixed list of 13 drawable textures in a four-column grid through a DataBuffer adapter,
 * with the texture stored in user settings preselected. The activity is also the adapter's item
 * click listener: a click reads the adapter's selected texture and, when one is set, returns it to
 * the caller and closes.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;

import unnamed.DataBuffer;

/**
 * Lets the user pick a texture from a grid and returns its resource id as the result.
 *
 */
public class TextureSelectionActivity
        extends DefaultDialogActivity implements View.OnClickListener {

    /**
     * The order of this list sets each texture's position in the grid.
     */
    public ArrayList<Integer> textureResources;
    public RecyclerView textureGrid;


    @Override
    public void setupContent() {
        titleView.setText(R.string.textureSelectionTitle);
        contentContainer.addView(View.inflate(this, R.layout.activity_texture_selection, null));
    }

    @Override
    public void onClick(View v) {
        // -1 means no texture is selected, and the click is then ignored.
        int textureId = ((DataBuffer) textureGrid.getAdapter()).getSelectedTexture();
        if (textureId != -1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("TextureResource", textureId);
            // The result code is 200 rather than RESULT_OK, so the caller has to check for 200 and
            // read the "TextureResource" extra.
            setResult(200, returnIntent);
            finish();        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        Point dispSize = new Point();
        display.getSize(dispSize);
        // Narrow screens get 90% of the display width, for example 600 px gives 540 px. Otherwise
        // the width is 90% of the display, capped at max_width_for_dialogs.
        double width = dispSize.x * 0.90;

        // Below the minimum, the 90% width is used as is. Otherwise it is capped: for example, a
        // 90% width of 1200 px with a 900 px maximum gives a 900 px window.
        if (width < this.getResources().getDimensionPixelSize(R.dimen.min_width_for_dialogs)) {
            getWindow().setLayout((int)(width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else {
            getWindow().setLayout((int) Math.min(width, this.getResources().getDimensionPixelSize(R.dimen.max_width_for_dialogs)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        textureResources = new ArrayList<Integer>();
        textureResources.add(R.drawable.texx1);
        textureResources.add(R.drawable.texx2);
        textureResources.add(R.drawable.texx3);
        textureResources.add(R.drawable.texx4);
        textureResources.add(R.drawable.texx5);
        textureResources.add(R.drawable.texx6);
        textureResources.add(R.drawable.texx7);
        textureResources.add(R.drawable.texx8);
        textureResources.add(R.drawable.texx9);
        textureResources.add(R.drawable.texx10);
        textureResources.add(R.drawable.texx11);
        textureResources.add(R.drawable.texx12);
        textureResources.add(R.drawable.texx13);

        textureGrid = (RecyclerView) findViewById(R.id.textureGrid);
        // With 4 columns, the 13 textures fill three rows and leave one texture in the fourth row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        textureGrid.setLayoutManager(mLayoutManager);
        DataBuffer mAdapter = new DataBuffer(this, textureResources);
        // The stored texture is marked before the adapter is attached, so the grid first appears
        // with it selected.
        mAdapter.setSelectedTexture(UserSettingsSingleton.getInstance().getSelectedTexture());
        mAdapter.setOnItemClickListener(this);
        textureGrid.setAdapter(mAdapter);

    }



}
