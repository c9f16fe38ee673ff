/*
 * Paired callbacks signalling when an import or export starts and finishes.
 */
package rentarel.gymbuddy.interfaces;

public interface ImportExportListener {

    void onImportExportStarted();
    void onImportExportFinished();

}
