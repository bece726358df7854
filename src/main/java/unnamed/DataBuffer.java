/*
 * Shows ground textures as square, padded image tiles in a RecyclerView and marks the selected one
 * with the primary colour as its background. The selection is a list position: a tap stores the
 * tapped position, redraws every tile so only that one is framed, then passes the tapped view to
 * the outside click listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import hu.ralnovik.R;

import java.util.ArrayList;

/**
 * Grid adapter of the ground textures. The selected texture is its position in the list; a click
 * selects the texture and then calls the item click listener.
 */
public class DataBuffer extends RecyclerView.Adapter<DataBuffer.TextureHolder> {

    public Context context;
    /**
     * Kept as given, so the count and images follow later changes to this list once the adapter is
     * told about them.
     */
    public ArrayList<Integer> textureResources;
    /**
     * -1 means no texture is selected.
     */
    public int selectedTexture = -1;
    public View.OnClickListener itemClickListener;

    public DataBuffer(Context context, ArrayList<Integer> textureResources) {
        this.context = context;
        this.textureResources = textureResources;
    }

    public int getSelectedTexture() {
        return selectedTexture;
    }

    public void setSelectedTexture(int selectedTexture) {
        this.selectedTexture = selectedTexture;
        // Rebinds every tile, so the old frame is cleared along with the new one being drawn.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public TextureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Each tile is a square with this size in pixels on both sides.
        int size = context.getResources().getDimensionPixelSize(R.dimen.options_menu_button_htwh);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The padding is a twentieth of the tile size, so at 100 px it is 5 px and the background
        // frame shows as a 5 px border.
        int padding = size / 20;
        imageView.setPadding(padding, padding, padding, padding);
        return new TextureHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final TextureHolder holder, int position) {
        holder.imageView.setImageResource(textureResources.get(position));
        // The selected texture gets a coloured frame.
        holder.imageView.setBackgroundColor(position == selectedTexture
                ? context.getResources().getColor(R.color.colorPrimary) : Color.TRANSPARENT);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since the holder may have been rebound to
                // another item since it was bound here.
                setSelectedTexture(holder.getAdapterPosition());
                if (itemClickListener != null) {
                    // The outside listener gets the view, not the position; it can read the new
                    // choice from getSelectedTexture.
                    itemClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each resource id in the list is one tile.
        return textureResources.size();
    }

    public static class TextureHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public TextureHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
