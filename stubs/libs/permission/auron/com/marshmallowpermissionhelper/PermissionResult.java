// Stand-in for the unserved library marshmallowpermissionhelper: the answer to one permission request.
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    /** Denied with "don't ask again": the platform will not show its dialog any more. */
    void permissionForeverDenied();
}
