/*
 * Holds a CRL distribution points value as an ordered ASN.1 SEQUENCE of X500DistributionPoint
 * entries. Factory.parse unwraps the sequence and parses entries one after another until the inner
 * decoder runs out. Factory.emit writes each point into a child encoder, then wraps them under
 * this object's base tag.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

import java.util.ArrayList;
import java.util.List;

public final class X500CRLDistributionPoints extends ASN1CompositeBase
{
    public static final Factory FACT = new Factory();


    private X500CRLDistributionPoints( Factory fact, X500DistributionPoint[] points )
    {
        super( fact, ASN1Tag.TAG_Sequence );
        m_points = points;
    }


    public X500DistributionPoint[] getDistributionPoints()
    {
        // The internal array is returned as is, so changes made by a caller show up in this
        // instance.
        return m_points;
    }


    @Override
    public boolean equals( Object other )
    {
        if ( ! (other instanceof X500CRLDistributionPoints) )
        {
            return false;
        }
        else
        {
            return equals( (X500CRLDistributionPoints)other );
        }
    }


    /**
     * Equality depends on order: the same points in a different order compare unequal. Lengths are
     * checked first so the index loop stays within both arrays.
     */
    public boolean equals( X500CRLDistributionPoints points )
    {
        if ( this == points ) return true;

        if ( m_points.length != points.m_points.length ) return false;

        for ( int ii = 0; ii < m_points.length; ++ii )
        {
            if ( !m_points[ ii ].equals( points.m_points[ ii ] ) ) return false;
        }

        return true;
    }


    public void emit( ASN1Encoder out )
    {
        ((Factory)getFactory()).emit( out, this );
    }



    public void printTo( PrefixedStringBuffer sb, boolean includeTag )
    {
        sb.append( "DistributionPoints: " );

        if ( includeTag ) getBaseTag().printTo( sb );

        sb.lineEnd();

        // Each point is printed through an incremented buffer, which indents it one level under
        // the header line.
        PrefixedStringBuffer sb2 = sb.incremented();

        for ( X500DistributionPoint point : m_points )
        {
            point.printTo( sb2, includeTag );
            sb2.lineEnd();
        }
    }


    private final X500DistributionPoint[] m_points;



    public static class Factory extends ASN1CompositeBase.Factory
    {
        private Factory()
        {
            super();
        }


        public X500CRLDistributionPoints parse( ASN1Decoder in )
            throws ParsingException
        {
            // The loop ends when hasMore is false, so an empty SEQUENCE gives a zero-length array
            // rather than null.
            ASN1Decoder inner = in.unwrapSequence();

            List<X500DistributionPoint> gnames = new ArrayList<X500DistributionPoint>();

            while( inner.hasMore() )
            {
                X500DistributionPoint gn = X500DistributionPoint.FACT.parse( inner );
                gnames.add( gn );
            }

            X500DistributionPoint[] points = new X500DistributionPoint[ gnames.size() ];
            points = gnames.toArray( points );

            return new X500CRLDistributionPoints( this, points );
        }


        public void emit( ASN1Encoder out, X500CRLDistributionPoints gns )
        {
            // Points go into a separate encoder so that putTaggedAggregate can then write them as
            // a single aggregate under the SEQUENCE tag.
            ASN1Encoder p = out.getEncoder();

            for ( X500DistributionPoint point : gns.m_points )
            {
                point.emit( p );
            }

            out.putTaggedAggregate( gns.getBaseTag(), p );
        }
    }
}
