/*
 * Smooths a sequence of 3D points with a bell-shaped weighted moving average. The constructor
 * builds an odd-length weight kernel once, and smooth slides it over the input, setting each
 * output point to the weighted mean of its in-range neighbours. The result is a new array of the
 * same length, and input points are only read.
 */
package norvolin.garrelin;

import java.util.ArrayList;

public class SmoothXYZData {

    double m_pdKernel[] = { 1 };
    int m_nFilterWidth = 1;
    int m_nHalfWidth = 0;

    public SmoothXYZData( int nWidth ){
        // Widths below 3 become 3, and even widths become the next odd value so the kernel has one
        // centre; for example, 4 becomes 5.
        if( nWidth < 3 ){
            nWidth = 3;
        }
        if( nWidth % 2 == 0 ){
            nWidth ++;
        }
        m_nFilterWidth = nWidth;
        m_pdKernel = new double[ nWidth ];
        double fSigma = (double)(nWidth) / 4.;

        m_nHalfWidth = nWidth / 2;
        for( int c = - m_nHalfWidth; c <= m_nHalfWidth; c ++ ){
            // The centre weight is 1; for width 5, sigma is 1.25, so c=±2 gives 2^-2.56, about
            // 0.17.
            m_pdKernel[ c + m_nHalfWidth ] = Math.pow( 2., -((double)(c) / fSigma ) * ((double)(c) / fSigma ));
        }
    }

    public CoordXYZ[] smooth(CoordXYZ[] fxyPoints) {
        double dTotalW = 0;
        double dxSum = 0.;
        double dySum = 0.;
        double dzSum = 0.;

        ArrayList<CoordXYZ> arrayList = new ArrayList<CoordXYZ>(0);

        int nOriginalNum = fxyPoints.length;

        for( int i = 0; i < nOriginalNum; i ++ ){

            dTotalW = 0.;
            dxSum = 0.;
            dySum = 0.;
            dzSum = 0.;

            for( int c = - m_nHalfWidth; c <= m_nHalfWidth; c ++ ){
                int nIndex = i + c;
                // Neighbours past either end are skipped, and dividing by dTotalW rescales the
                // remaining weights.
                if ((nIndex >= 0) && (nIndex < nOriginalNum)) {
                    double dWeight = m_pdKernel[ c + m_nHalfWidth ];
                    dTotalW += dWeight;
                    dxSum += fxyPoints[nIndex].x * dWeight;
                    dySum += fxyPoints[nIndex].y * dWeight;
                    dzSum += fxyPoints[nIndex].z * dWeight;
                }
            }

            CoordXYZ xyPoint = new CoordXYZ();
            if( dTotalW != 0. ) {
                xyPoint.x = dxSum / dTotalW;
                xyPoint.y = dySum / dTotalW;
                xyPoint.z = dzSum / dTotalW;
            }else{
                xyPoint.x = fxyPoints[i].x;
                xyPoint.y = fxyPoints[i].y;
                xyPoint.z = fxyPoints[i].z;
            }
            arrayList.add(xyPoint);
        }

        int nNum = arrayList.size();
        CoordXYZ[] xyPointArray = new CoordXYZ[ nNum ];
        for( int i = 0; i < nNum; i ++ ) {
            xyPointArray[ i ] = arrayList.get( i );
        }

        return xyPointArray;
    }
}
