package com.wa.sdk.track;

/**
 * Event parameter name definition<br/>
 */
public interface WAEventParameterName {

    /*
     * Event _eventName: user_create
     * Just need to upload ACCOUNT_TYPE
     */
    /**
     * account type:
     * WAAccountType.normal, Normal account,
     * WAAccountType.guest,
     * WAAccountType.hybrid, Binding game account
     *
     * @see com.wa.sdk.user.model.WAAccountType#normal
     * @see com.wa.sdk.user.model.WAAccountType#guest
     * @see com.wa.sdk.user.model.WAAccountType#hybrid
     */
    String ACCOUNT_TYPE = "accountType";

    /*
     * Event _eventName: start_level
     * Need to upload LEVEL, DESCRIPTION
     * Optional upload: NICKNAME, CONTENT_TYPE, CONTENT_ID, SEARCH_STRING, APPROACH, SUCCESS, SOURCE
     */

    /**
     * The content type that the player watches<br/>
     * Need to upload to facebook, don't upload to TD
     */
    String CONTENT_TYPE = "contentType";
    /**
     * Product ID, category ID, etc.<br/>
     * Need to upload to facebook, don't upload to TD
     */
    String CONTENT_ID = "contentId";
    /**
     * Search keywords<br/>
     * Need to upload to facebook, don't upload to TD
     */
    String SEARCH_STRING = "searchString";
    /**
     * Level description<br/>
     * Need TD, facebook upload
     */
    String DESCRIPTION = "description";
    /**
     * Time consumed pass the level (seconds)<br/>
     * Need TD upload, facebook don't upload
     */
    String APPROACH = "approach";
    /**
     * Success<br/>
     * Need to upload to facebook, TD does not upload
     */
    String SUCCESS = "success";
    /**
     * startup event source<br/>
     * Need to upload TD, facebook does not upload
     */
    String SOURCE = "source";

    /*
     * Event _eventName: update_gold
     * Need to upload AMOUNT, CURRENCY_TYPE, PAYMENT_TYPE, GAME_GOLD, BINDED_GAME_GOLD
     * Optional upload: LEVEL, REGISTER_TIME, VIP
     */
    /**
     * Change amount (unit: 1)<br/>
     * <p>This amount refers to the amount before division, such as 30.00,
     * please enter 30, and now the unit is yuan no matter whether it is in RMB or USD.
     * If the unit of your game is cents, please divided by 100.</p>
     * Need to upload to facebook, TD
     */
    String AMOUNT = "amount";

    /**
     * The number of changed currency, ios real currency price is special, needs to upload the currencyAmount as two :
     *  1. used for tongji facebook: total  amount, such as 30.00
     *  2. Used to upload TD: the number of two primitives subtracted from the number of primitives, such as 2500
     */
    String CURRENCY_AMOUNT = "currencyAmount";
    /**
     * Currency type<br/>
     * <p>Currency type (international currency three-digit code)</p>
     * Need to upload to facebook, TD
     */
    String CURRENCY_TYPE = "currencyType";
    /**
     * Payment channel<br/>
     * Need to upload to facebook, TD
     */
    String PAYMENT_TYPE = "paymentType";
    /**
     * Non-binding chip type: virtual currency ID<br/>
     * <p>The currency ID of the virtual coin, each game only define one virtual coin type</p>
     * Need to upload to facebook, TD
     */
    String VERTUAL_COIN_CURRENCY = "virtualCurrency";
    /**
     * Non-binding chip quantity: virtual currency unit price<br/>
     * <p>If it is USD, take 3 decimal places after the decimal point; if it is RMB or other virtual currency, no decimal places are taken.
     * The specified multiple default is 1000, and the unit is determined by the integrator, such as milli, cents, etc.</p>
     * Need to upload to facebook, TD
     *
     * @see #VERTUAL_COIN_CURRENCY
     */
    String VERTUAL_COIN_AMOUNT = "virtualCoinAmount";
    /**
     * User level (string)<br/>
     * Need TD, facebook upload
     */
    String LEVEL = "level";
    /**
     * Non-binding chip amount (unit chip)<br/>
     * Need to upload to facebook, TD
     */
    String GAME_GOLD = "gameGold";
    /**
     * Bound chip amount (unit chip)<br/>
     * Need to upload to facebook, TD
     */
    String BINDED_GAME_GOLD = "bindGameGold";
    /**
     * Role registration time<br/>
     * format：yyyy-MM-dd HH:mm:ss
     * Need TD, facebook upload
     */
    String REGISTER_TIME = "registerTime";
    /**
     * vip level
     * Optional upload, need TD, facebook upload
     */
    String VIP = "vip";

    /*
     * Event _eventName: complete_payment, initiated_payment, complete_purchase, initiated_purchase
     * Need to upload AMOUNT, IAP_AMOUNT, CURRENCY_TYPE, PAYMENT_TYPE, GAME_GOLD,
     * BINDED_GAME_GOLD, IAP_ID, IAP_NAME, TRANSACTION_ID
     * Optional upload: LEVEL, REGISTER_TIME, VIP
     */
    /**
     * Amount converted into yuan (unit: 1)
     *
     * @see #AMOUNT
     */
    String IAP_AMOUNT = "iapAmount";
    /**
     * Payment / purchase ID (such as Google Play commodity ID, iOS commodity ID, Happy Play commodity ID, etc.)
     * Need to upload to facebook, TD
     */
    String IAP_ID = "iapId";
    /**
     * Product name (such as iOS product name, Google Play product name)
     */
    String IAP_NAME = "iapName";
    /**
     * The unique transaction ID corresponding to this payment (such as Google Play payment order number, iOS payment order number)
     * Need TD, facebook upload
     */
    String TRANSACTION_ID = "transactionId";

    /*
     * Event _eventName: task_update，fail_task
     * Need to upload TASK_ID，TASK_NAME，TASK_TYPE
     * Optional upload: TASK_STATUS
     */
    /**
     * Task ID<br/>
     * Need TD, facebook upload
     */
    String TASK_ID = "taskId";
    /**
     * Task name<br/>
     * Need to upload to facebook, TD
     */
    String TASK_NAME = "taskName";
    /**
     * type of task<br/>
     * Need to upload TD, facebook non-upload
     */
    String TASK_TYPE = "taskType";
    /**
     * task status <br/>
     * <p>Task status are: true, false, 0 (start), 1 (get), 2 (submit), 3 (accept reward), 4 (end)
     * This attribute is not required</p>
     * Need to upload TD, facebook non-upload
     */
    String TASK_STATUS = "taskStatus";

    /*
     * Event _eventName: fail_level
     * Need to upload LEVEL, DESCRIPTION
     * Optional upload: FIGHTING, VIP, APPROACH
     */
    /**
     * level fighting value<br/>
     * Optional upload, need TD, facebook upload
     */
    String FIGHTING = "fighting";

    /*
     * Event _eventName: gold_update
     * Required upload: GOLD_TYPE, AMOUNT, CURRENT_AMOUNT
     */
    /**
     * The type of chip receiving/consumption event.<br/>
     * <p>Used to show how the chip is earned or spent(eg, Earned from a suspended monster,
     * spent on a cash gift, gold/mall/props purchased). Need to use a unified list of chip events.</p>
     * <p>The parameter CURRENCY_TYPE is used for payment and purchase events, but gold events is used for chip events,
     * which are respectively trunked with iOS and Android</p>
     * Required upload, need Facebook, TD upload
     */
    String GOLD_TYPE = "goldType";
    /**
     * Current chip amount<br/>
     * Required upload, need Facebook, TD upload
     */
    String CURRENT_AMOUNT = "currentAmount";

    /*
     * Event _eventName: player
     * Required upload: SERVER_ID, GAME_USER_ID, LEVEL, NICKNAME, GENDER, ROLE_TYPE
     * The remaining fields have data to upload
     */
    /**
     * Server ID<br/>
     * Required upload, need Facebook, TD upload
     */
    String SERVER_ID = "serverId";
    /**
     * Role ID<br/>
     * <p/>
     * Required upload, need Facebook, TD upload<br/>
     */
    String GAME_USER_ID = "gameUserId";
    /**
     * Role nickname<br/>
     * Required upload, need Facebook, TD upload
     */
    String NICKNAME = "nickname";
    /**
     * Gender<br/>
     * Required upload, need Facebook, TD upload
     *
     * @see com.wa.sdk.user.model.WAGender#male
     * @see com.wa.sdk.user.model.WAGender#female
     * @see com.wa.sdk.user.model.WAGender#unknown
     */
    String GENDER = "gender";
    /**
     * age<br/>
     * Optional upload, need TD upload, Facebook don't upload
     */
    String AGE = "age";
    /**
     * character type
     * Required upload, need Facebook, TD upload
     */
    String ROLE_TYPE = "roleType";

    /*
     * Event _eventName: use
     * Required upload: ITEM_NAME, ITEM_TYPE, ITEM_ID
     * Optional upload: ITEM_AMOUNT, LEVEL, NICKNAME, CHAPTER
     */
    /**
     * Item name<br/>
     * Required upload, need TD, Facebook upload
     */
    String ITEM_NAME = "itemName";
    /**
     * Item type<br/>
     * <p>Different items such as hero, equipment, etc.</p>
     * Optional upload, need TD, Facebook upload
     */
    String ITEM_TYPE = "itemType";
    /**
     * item id<br/>
     * Required upload, need TD, Facebook upload
     */
    String ITEM_ID = "itemId";
    /**
     * quantity of items consumed<br/>
     * Optional upload, need TD, Facebook upload
     *
     * @see #QUANTITY
     */
    String ITEM_AMOUNT = "itemAmount";

    /*
     * quantity of items consumed
     */
    String QUANTITY = "quantity";
    /**
     * score<br/>
     * Optional upload, need TD, Facebook upload
     */
    String SCORE = "score";
    /**
     * chapter ID <br/>
     * Optional upload, need TD, Facebook upload
     */
    String CHAPTER = "chapter";
    /**
     * Whether it is the first enter
     */
    String IS_FIRST_ENTER = "isFirstEnter";
    /**
     * User ID<br/>
     * Required upload, need TD, Facebook upload
     */
    String USER_ID = "userId";
    /**
     * Price<br/>
     * Required upload, need TD, Facebook upload
     */
    String PRICE = "price";
    /**
     * user-define
     */
    String CUSTOM_PARAMETER = "user-define-*";

}
