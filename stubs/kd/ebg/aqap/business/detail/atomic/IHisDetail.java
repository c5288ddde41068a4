// Stand-in for the host platform's history-detail service type.
package kd.ebg.aqap.business.detail.atomic;

public interface IHisDetail {
}
