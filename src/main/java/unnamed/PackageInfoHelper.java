package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up the PackageInfo of an installed package.
 */
public class PackageInfoHelper {
	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}
}
