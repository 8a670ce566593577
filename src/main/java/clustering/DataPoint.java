package clustering;

import java.util.List;

/*
 * A point to be clustered: its values, in dimensions (samples) of equal size
 */
public interface DataPoint {

	public int getNumDimensions();

	public int getNumValues();

	public int getNumValuesPerDimension();

	public List<Float> getAllValues();
}
