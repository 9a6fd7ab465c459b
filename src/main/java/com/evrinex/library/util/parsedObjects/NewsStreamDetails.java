/*
 * Holds one activity-stream entry as Gson fills it, with getters for the actor, owner and asset
 * fields and setters only for the activity type, comment count and showOthersLike. Identity
 * follows activityId: equals and hashCode treat two entries with the same id as one, so a HashSet
 * of entries keeps one per activity, while entries without an id stay distinct objects.
 */
package com.evrinex.library.util.parsedObjects;

/**
 * One entry of the activity stream, read by Gson: the field names are the JSON keys. Counts come as
 * numeric strings, timeStamp in epoch milliseconds. showOthersLike is set by the client.
 */
public class NewsStreamDetails {

    private String activityId;
    private String activityType;
    private String actorId;
    private String actorImage;
    private String actorName;
    private String ownerId;
    private String ownerImage;
    private String ownerName;
    private String assetId;
    private String assetImage;
    private String assetText;
    private String assetTitle;
    private String assetType;
    private String heartCount;
    private String commentCount;
    /**
     * A reply without timeStamp leaves it 0.
     */
    private long timeStamp;
    /**
     * Gson skips transient fields by default, so this is never read from JSON and starts false on
     * each parsed entry.
     */
    private transient boolean showOthersLike;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActorId() {
        return actorId;
    }

    public String getActorImage() {
        return actorImage;
    }

    public String getActorName() {
        return actorName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetImage() {
        return assetImage;
    }

    public String getAssetText() {
        return assetText;
    }

    public String getAssetTitle() {
        return assetTitle;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getHeartCount() {
        return heartCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isShowOthersLike() {
        return showOthersLike;
    }

    public void setShowOthersLike(boolean showOthersLike) {
        this.showOthersLike = showOthersLike;
    }

    /**
     * The same activity, by id.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NewsStreamDetails)) {
            return false;
        }
        NewsStreamDetails other = (NewsStreamDetails) o;
        // With a null id only the object itself is equal, e.g. two entries both missing activityId
        // differ; otherwise only ids are compared, so entries with the same id but different
        // counts or text are still equal.
        return activityId == null ? other.activityId == null && this == o : activityId.equals(other.activityId);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same id gives the same hash, and without an id the
        // identity hash matches the only object equal to it, itself.
        return activityId == null ? System.identityHashCode(this) : activityId.hashCode();
    }
}
