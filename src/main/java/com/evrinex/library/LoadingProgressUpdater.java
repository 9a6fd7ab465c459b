/*
 * Updates the tool's state given the number of items still pending. When items come from the
 * catalog, it re-enables rendering, consumes a pending product tag and shows a save reminder every
 * cameraIndex additions. Once nothing is left on that path, it applies a pending transform to the
 * selected item and expands its family. For a whole-design load it updates the progress dialog
 * text instead. On both paths, a count of zero or less unblocks input and refreshes a pending
 * product tag.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.SceneController;
import com.lannonia.core.Transform;

class LoadingProgressUpdater implements Runnable {
    final ToolActivity activity;
    private final int remaining;

    LoadingProgressUpdater(ToolActivity toolActivity, int numRemaining) {
        this.activity = toolActivity;
        this.remaining = numRemaining;
    }

    @Override
    public void run() {
        boolean cancelled = false;
        boolean wasExpanding = true;
        int itemsLeft;
        // If GL setup failed, pending loads are zeroed and the run counts as finished, so input is
        // unblocked below.
        if (this.activity.renderer.glFailed) {
            this.activity.renderer.setPendingLoads(0);
            itemsLeft = 0;
        } else {
            itemsLeft = this.remaining;
        }
        Logger.logDebug("_TESTING_", itemsLeft + "////////////////");
        if (this.activity.addingFromCatalog) {
            if (this.activity.renderer != null) {
                this.activity.renderer.setRenderingEnabled(true);
                // With no pending product tag, interaction comes back. Otherwise interaction stays
                // off, the tag is consumed, and the added-item count is reduced by one.
                if (this.activity.renderer.productTagPending == null) {
                    this.activity.renderer.setInteractionEnabled(true);
                } else {
                    this.activity.renderer.setInteractionEnabled(false);
                    String id = this.activity.renderer.productTagPending.getId();
                    cancelled = this.activity.renderer.productTagPending.isCancelled();
                    String family = this.activity.renderer.productTagPending.getFamily();
                    this.activity.renderer.productTagPending = null;
                    this.activity.renderer.addedItemCount--;
                    if (!cancelled) {
                        // This is reached only when not cancelled, so the trailing flag after the
                        // ",,," separators is always "f".
                        this.activity.setResult(AppState.getCachedProduct(id), "getProductByIdWithId,,," + family + ",,," + (cancelled ? "t" : "f"));
                    }
                    // A tag consumed in this run keeps the save reminder from firing.
                    wasExpanding = false;
                }
            }
            // Example: with cameraIndex 5, the reminder shows at 5, 10 and 15 added items.
            // cameraIndex must be non-zero here, because a modulo by zero throws
            // ArithmeticException.
            if (wasExpanding && this.activity.renderer.addedItemCount > 0 && this.activity.renderer.addedItemCount % this.activity.cameraIndex == 0) {
                AppUtils.showToastResource(R.string.save_design_reminder, this.activity, true);
            }
            if (itemsLeft == 0) {
                Logger.logDebug("_TESTING_", "Items Left = 0!");
                this.activity.addingFromCatalog = false;
                this.activity.dirty = true;
                // The transform and the family expansion happen only when selection is enabled and
                // an item is selected.
                if (this.activity.renderer.selectionEnabled && this.activity.renderer.getSelectedKey() != null) {
                    if (this.activity.renderer.pendingTransform != null) {
                        SceneController controller = this.activity.renderer.getController(this.activity.renderer.getSelectedKey());
                        if (controller != null) {
                            // The translation is set on the root sprite first. The rotation
                            // transform then reads that translation back, so setTranslationMatrix
                            // must run before getTranslation. controller.rotation is kept in step
                            // with the applied angle.
                            Transform position = new Transform();
                            Transform orientation = new Transform();
                            orientation.rotate(this.activity.renderer.pendingTransform.getRotation());
                            position.translate(this.activity.renderer.pendingTransform.getPosition());
                            controller.getRootSprite().setTranslationMatrix(position);
                            orientation.translate(controller.getRootSprite().getTranslation());
                            controller.getRootSprite().setRotationMatrix(orientation);
                            controller.rotation = this.activity.renderer.pendingTransform.getRotation();
                        }
                        // The transform is cleared even when no controller was found, so it is
                        // never applied to a later selection.
                        this.activity.renderer.pendingTransform = null;
                    }
                    if (this.activity.productTagPending) {
                        RemoteApi.getInstance().dismissProgressDialog();
                    }
                    // The second argument is false when the tag was cancelled. DeferredLoadTask
                    // then notifies the renderer through the render queue, and a cancelled tag
                    // also marks the scene modified.
                    this.activity.expandFamily(this.activity.renderer.getSelectedKey(), !cancelled);
                    this.activity.queueRenderEvent(new DeferredLoadTask(this));
                    if (cancelled) {
                        this.activity.renderer.setModified(true);
                    }
                }
            }
        } else {
            // Whole-design load path: reports progress rather than expanding a selection. A set's
            // part placed last keeps its set selected, so it is not handled apart from the set.
            this.activity.renderer.setCollection(this.activity.renderer.getSelectedModel());
            this.activity.renderer.setRenderingEnabled(true);
            this.activity.dirty = true;
            if (itemsLeft == 0) {
                Logger.logDebug("_TESTING_", "* Items Left = 0!");
                // Both format arguments are itemsLeft, which is 0 here.
                RemoteApi.getInstance().setProgressMessage(this.activity.getString(R.string.redesign_loading_done, new Object[]{Integer.valueOf(itemsLeft), Integer.valueOf(itemsLeft)}));
                // If the renderer holds a loading dialog, dismissal is deferred through
                // pendingDismiss; otherwise the dialog is dismissed now.
                if (this.activity.renderer.loadingDialog != null) {
                    this.activity.renderer.pendingDismiss = true;
                } else {
                    RemoteApi.getInstance().dismissProgressDialog();
                }
            } else {
                // Negative counts are clamped so the plural text never shows a negative number.
                // Example: -1 is shown as 0.
                if (itemsLeft < 0) {
                    itemsLeft = 0;
                }
                RemoteApi.getInstance().setProgressMessage(this.activity.getResources().getQuantityString(R.plurals.redesign_loading, itemsLeft, new Object[]{Integer.valueOf(itemsLeft)}));
            }
        }
        // This runs for both paths, and a negative count counts as done.
        if (itemsLeft <= 0) {
            // inputBlocked is static, so this unblocks input for every ToolActivity instance.
            ToolActivity.inputBlocked = false;
            this.activity.addingFromCatalog = false;
            // a family pick's product is in (a single product's load ends below zero): the bar is
            // rebuilt for it, its families kept
            if (this.activity.productTagPending) {
                // refreshProductTag runs while productTagPending is still true; the flag is
                // cleared only afterwards.
                this.activity.refreshProductTag();
                this.activity.productTagPending = false;
            }
        }
    }
}
