/*
 * Base for ASN.1 types holding an ordered list of components, with subclass factories supplying
 * make and parseObject. Parsing reads components from a nested contents decoder until it runs out
 * or meets an end-of-contents tag. Emitting encodes each component into a child encoder and wraps
 * the result under the collection's tag. Builder gathers components and hands them to the
 * factory's make.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Abstract base class for all collections of things
 */
abstract public class ASN1Collection
    extends ASN1Object
{
    /**
     * The list given to the constructor is kept as is, not copied; its order matters for equals
     * and hashCode.
     */
    private final List<ASN1Base> m_components;
    
    protected ASN1Collection( final Factory fact, final ASN1Tag tag, final List<ASN1Base> components) {
        super( fact, tag);
        m_components = components;
    }
    
    /**
     * Uses the components' equals, so it matches by value.
     */
    public boolean contains( final ASN1Object obj) { return m_components.contains( obj); }

    public void printTo( final PrefixedStringBuffer sb, final boolean includeTag) {
        if ( includeTag) {
            printTag( sb);
        }
        PrefixedStringBuffer psb2 = sb.incremented();
        psb2.lineEnd();
        // Each component goes on its own line one indent deeper; object identifiers print through
        // OID.describe instead of their own printTo, and includeTag passes down to the rest.
        for ( ASN1Base obj: m_components) {
            if ( obj instanceof ASN1ObjectIdentifier) {
                ASN1ObjectIdentifier oid = ( ASN1ObjectIdentifier) obj;
                psb2.append( OID.describe( oid, true, true));
            } else {
                obj.printTo( psb2, includeTag);
            }
            psb2.lineEnd();
        }
    }
    
    public void emit( final ASN1Tag tagOverride, final ASN1Encoder out) {
        ((Factory) getFactory()).emit( tagOverride, out, this);
    }

    public Iterator<ASN1Base> getComponents() {
        return m_components.iterator();
    }
    
    public ASN1Base getComponent( final int pos) {
        return m_components.get( pos);
    }
    
    /**
     * Throws ASN1ParsingException when the component's tag differs from the one expected.
     */
    public ASN1Base getComponent( final int pos, final ASN1Tag tag) throws ParsingException {
        final ASN1Base obj = m_components.get( pos);
        if ( ! tag.equals( obj.getTag())) {
            throw new ASN1ParsingException( "Tag expected: [" + tag + "], found: [" + obj.getTag() + "]");
        }
        return obj;
    }
    
    public int size() { return m_components.size(); }
    
    public ASN1ObjectIterator iterator() { return new ASN1ObjectIterator(); }
    
    @Override
    public boolean equals( final Object other) {
        if ( ! ( other instanceof ASN1Collection)) return false;
        return equals( ( ASN1Collection) other);
    }
    
    /**
     * Lists compare element by element in order, so the same components in a different order are
     * unequal.
     */
    public boolean equals( final ASN1Collection other) {
        if ( m_components.size() != other.m_components.size()) return false;
        return m_components.equals( other.m_components);
    }
    
    @Override
    public int hashCode() {
        return m_components.hashCode();
    }
    
    /**
     * Walks the live component list by index.
     */
    public class ASN1ObjectIterator
        implements Iterator<ASN1Base>
    {
        private int idx = 0;
        
        private ASN1ObjectIterator() {}
        
        public void remove() {}
        public boolean hasNext() { return ( idx < m_components.size()); }
        public ASN1Base next() {
            if ( ! hasNext()) throw new NoSuchElementException();
            return ( m_components.get( idx++));
        }
        
        /**
         * Like next, but signals exhaustion with an ASN1ParsingException naming the collection's
         * tag.
         */
        public ASN1Base nextObject() throws ParsingException {
            if ( ! hasNext()) {
                throw new ASN1ParsingException( "No more components in " + getTag().getTagName() + " collection");
            }
            return next();
        }
    }
    
    abstract public static class Factory
        extends ASN1Object.Factory
    {
        protected Factory( final ASN1Tag implicitTag) {
            super( implicitTag);
        }

        abstract public ASN1Collection make( final ASN1Tag tag, final List<ASN1Base> components);
        
        public ASN1Collection parse( final ASN1Decoder in) throws ParsingException {
            // Consumes the tag, checked against the implicit tag, then lets the subclass's
            // parseObject read the rest and casts the result.
            final ASN1Tag tag = in.tagConsumeAndCheck( getImplicitTag());
            return parse( in, tag);
        }
        
        public ASN1Collection parse( final ASN1Decoder in, final ASN1Tag tag) throws ParsingException {
            return (ASN1Collection) parseObject( in, tag);
        }
        
        /**
         * makeBuilder uses the implicit tag, while getBuilder lets the caller choose another.
         */
        public Builder makeBuilder() { return Builder.make( this, getImplicitTag()); }
        public Builder getBuilder( final ASN1Tag tag) { return Builder.make( this, tag); }
        
        protected List<ASN1Base> parseComponents( final ASN1Decoder in)
            throws ParsingException
        {
            List<ASN1Base> ret = new ArrayList<ASN1Base>();
            final ASN1Decoder inner = in.getContentsDecoder();
            // A null contents decoder stands for empty contents and gives an empty list.
            if ( null == inner) return ret; // empty list
            // Stops at the end of the data or at an end-of-contents tag, and the terminator is
            // then consumed, covering both definite and indefinite lengths.
            while ( inner.hasMore() && ! inner.checkTag( ASN1Tag.TAG_INDEFLENGTH_END)) {
                ret.add( inner.getObject());
            }
            inner.consumeIndefLenTerminator();
            return ret;
        }

        public void emit( final ASN1Tag tagOverride, final ASN1Encoder out,
                          final ASN1Collection coll)
        {
            // Components are encoded into a child encoder first, so the aggregate is written under
            // tagOverride with its contents complete.
            final ASN1Encoder seq = out.getEncoder();
            getEncodedComponents( seq, coll);
            out.putTaggedAggregate( tagOverride, seq);
        }
        
        static protected void getEncodedComponents( final ASN1Encoder seq, final ASN1Collection coll) {
            for ( ASN1Base obj: coll.m_components) {
                obj.emit( seq);
            }
        }
        
    }
    
    /**
     * Collects components in order and passes its own list, with the chosen tag, to the factory's
     * make.
     */
    public static class Builder
        extends ASN1Object.Builder
    {
        public static Builder make( final Factory fact, final ASN1Tag tag) {
            return new Builder( fact, tag);
        }
        
        private final Factory m_fact;
        private final ASN1Tag m_tag;
        private final List<ASN1Base> m_components = new ArrayList<ASN1Base>();
        
        private Builder( final Factory fact, final ASN1Tag tag) {
            m_fact = fact;
            m_tag = tag;
        }
        
        public void addComponent( final ASN1Base obj) { m_components.add( obj); }
        
        public ASN1Collection buildIt() { return m_fact.make( m_tag, m_components); }
    }
}
