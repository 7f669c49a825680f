/*
 * Wraps a map from resource name to amount, with equality, hash and text all taken from that map's
 * contents.
 */
package app.tracking.event

class Resources(
    var resource: Map<String, Long>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is Resources)
            return false

        return this.resource == other.resource
    }

    override fun hashCode(): Int {
        return resource.hashCode()
    }

    override fun toString(): String {
        return "Resources(resource=$resource)"
    }
}
