package com.wa.sdk.track;

/**
 * The definition of the statistical event type name<br/>
 */
public interface WAEventType {

    /**
     * Platform initialization event, used to give TD initialization parameters
     */
    String STARTUP = "ghw_startup";
    /**
     * Platform login event, used to give TD coordination parameters
     */
    String LOGIN = "ghw_login";
    /**
     * Player information upload events
     */
    String PLAYER = "ghw_player";
    /**
     * General purpose property event
     */
    String USE = "ghw_use";
    /**
     * Chip update event
     */
    String GOLD_UPDATE = "ghw_gold_update";
    /**
     * User-defined events
     */
    String CUSTOM_EVENT_PREFIX = "ghw_self_";

    /*
     * The default event of TA, for upload event (Facebook uses this tag)
     */
    /**
     * User creation event
     */
    String USER_CREATED = "ghw_user_create";
    /**
     * Bulk user upload event
     */
    String IMPORT_USER = "ghw_user_import";
    /**
     * level uploading event
     */
    String LEVEL_ACHIEVED = "ghw_level_achieved";
    /**
     * Task update event
     */
    String TASK_UPDATE = "ghw_task_update";
    /**
     * Event for payment completion
     */
    String COMPLETE_PAYMENT = "ghw_payment";
    /**
     * Event for payment initiation
     */
    String INITIATED_PAYMENT = "ghw_initiated_payment";
    /**
     * Event for complete purchases
     */
    String COMPLETE_PURCHASE = "ghw_purchase";
    /**
     * Event for initiating purchases
     */
    String INITIATED_PURCHASE = "ghw_initiated_purchase";
    /**
     * User information upload events
     */
    String USER_INFO_UPDATE = "ghw_user_info_update";
    /**
     * Players entering the level
     */
    String START_LEVEL = "ghw_start_level";
    /**
     * Players failing the level
     */
    String FAIL_LEVEL = "ghw_fail_level";
    /**
     * Players failing the task
     */
    String FAIL_TASK = "ghw_fail_task";

}
