// Stand-in for the store's billing client (com.example.dungeons): the constants the game uses.
package com.example.dungeons;

public class Consts {
    public enum PurchaseState { PURCHASED }

    public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
