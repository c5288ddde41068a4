// Stand-in for the host platform's detail service type.
package kd.ebg.aqap.business.detail.atomic;

public interface IDetail {
}
