/*
 * Process-wide static list of image entries that ImageGridFragment publishes and its adapter
 * reads.
 */
package com.tools.garvario;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
	public static List items = new ArrayList();

}
