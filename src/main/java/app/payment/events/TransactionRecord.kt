/*
 * Pairs a product ID with a JSONArray of transaction IDs, and gives the pair equality, hashing and
 * a readable string.
 */
package app.payment.events

import org.json.JSONArray

/**
 * Both properties are var, so changing them while the record sits in a hash-based collection
 * changes its hash code.
 */
class TransactionRecord(var productID: String, var transactionIds: JSONArray) {
    override fun equals(other : Any?): Boolean {
        return when {
            this === other -> true
            other !is TransactionRecord -> false
            productID != other.productID -> false
            transactionIds != other.transactionIds -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = productID.hashCode()
        result = 31 * result + transactionIds.hashCode()
        return result
    }

    override fun toString(): String {
        return "Transaction(productID=$productID, transactionIds=$transactionIds)"
    }


}
