/*
 * Animation Property that reads and writes an ImageView's image matrix under the name
 * imageMatrixProperty.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix>
{

	@Override
	public Matrix get(ImageView object)
	{
		// Copies into one shared matrix, so every get returns the same instance, overwritten by
		// the next call.
		tempMatrix.set(object.getImageMatrix());
		return tempMatrix;
	}

	@Override
	public void set(ImageView object, Matrix value)
	{
		object.setImageMatrix(value);
	}
	public final Matrix	tempMatrix;

	public ImageMatrixProperty()
	{
		super(Matrix.class, "imageMatrixProperty");
		tempMatrix = new Matrix();
	}
}
