// Stand-in for nhb-common's PuElement: the type of an RPC reply.
package com.nhb.common.data;

public interface PuElement {
}
