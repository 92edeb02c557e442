package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.core.codes.Code;
import com.raltafen.apiXds.checkrights.RightChecker;
import com.raltafen.apiXds.checkrights.RightCheckerManager;
import com.raltafen.apiXds.ebxmlrr.EbxmlClientCallFacade;
import com.raltafen.apiXds.ebxmlrr.XDSRegistryObjectFactory;
import com.raltafen.xml.registry.ebxml.exception.XDSJAXRException;
import com.sun.xml.registry.ebxml.BusinessLifeCycleManagerImpl;
import com.sun.xml.registry.ebxml.infomodel.RegistryObjectImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Slot;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Description du class XDSUpdateRequest<br/>
 */
public class XDSUpdateRequest extends XDSRequestAbs {

  /** La trace */
  private Log log      = LogFactory.getLog( this.getClass() );

  /* **************************************************************************\
   *                              CONSTRUCTEURS                               *
  \* **************************************************************************/

  /**
   * Construit un objet de requête de mise à jour à partir de l'auteur de la requête.
   * @param author l'auteur de la requête.
   */
  public XDSUpdateRequest(XDSAuthor author) {
    // This overload does not set a registry URL, so any URL comes from the base constructor.
    super( author );
  }


  /**
   * Construit un objet de requête de mise à jour à partir de l'auteur de la requête et du point d'accès au
   * registre.
   * @param registryURL le point d'accès au registre.
   * @param author l'auteur de la requête.
   */
  public XDSUpdateRequest(String registryURL, XDSAuthor author) {
    // The author-only constructor runs first, then the URL is stored;
    // updateConfidentialityCode(String, ...) later reads it back through getRegistryUrl for its
    // lookup query.
    this( author );
    this.setRegistryURL( registryURL );
  }


  /* **************************************************************************\
   *                                SERVICES                                  *
  \* **************************************************************************/

  /**
   * Met à jour le codage confidentialityCode d'un document déjà contenu dans le registre.<br />
   * <b>Note:</b> Si cette méthode renvoie un code d'erreur, vous pouvez consulter le détail de l'erreur via
   * la méthode <code>getXDSErrors</code><br/>
   * @param docEntry  Document entry du document contenu dans le registre dont on souhaite mettre à jour la confidentialité.
   * @param confidentialityCode code de confidentialité choisi dans la villeagée des confidentialitys (AUCUNE, NORMALE
   * ou RESTREINTE).
   */
   public int updateConfidentialityCode(XDSDocumentEntry docEntry, String confidentialityCode) {
     // The code key is resolved in the confidentiality code set, and its value and name are sent
     // with the shared coding scheme and this request's author. Failures are never thrown: they
     // are logged, added to the errors and returned as the exception number, so any non-zero
     // result means getXDSErrors holds the detail.
     try {
       Code confidentialityCodeType = XDSMetadataCore.getInstance().getConfidentialityCodesInitializer().getCode(confidentialityCode);
       return updateConfidentialityCode( docEntry, confidentialityCodeType.getValue(),
                  confidentialityCodeType.getName(), XDSMetadataCore.getInstance().getConfidentialityCodingScheme(), this.getAuthor() );
     } catch(XDSException xex) {
       log.error( xex.getMessage(), xex );
       this.addError( xex );
       return xex.getNumber();
     }
   }


   /**
    * Met à jour le codage confidentialityCode d'un document déjà contenu dans le registre.<br />
    * <b>Note:</b> Si cette méthode renvoie un code d'erreur, vous pouvez consulter le détail de l'erreur via
    * la méthode <code>getXDSErrors</code><br/>
    * @param uniqueId L'UUID du document dans le registre.
    * @param docSource système source ayant soumis le document.
    * @param patient patient du document.
    * @param confidentialityCode code de confidentialité choisi dans la villeagée des confidentialitys (AUCUNE, NORMALE
    * ou RESTREINTE).
    */
    public int updateConfidentialityCode(String uniqueId, XDSDocumentSource docSource, XDSPatient patient,
                                         String confidentialityCode) {
      // The entry is fetched from the registry first, so the rights check and the update work on
      // the registry's copy of the document. The nested call records its own errors and returns a
      // code instead of throwing, so this catch only sees failures of the lookup.
      try {
        XDSQueryRequest request = new XDSQueryRequest( this.getRegistryUrl(), this.getAuthor() );
        XDSDocumentEntry docEntry = request.getXDSDocumentEntryUUID( uniqueId, docSource, patient );
        return this.updateConfidentialityCode( docEntry, confidentialityCode );
      } catch(XDSException xex) {
        log.error( xex.getMessage(), xex );
        this.addError( xex );
        return xex.getNumber();
      }
    }


  /**
   * Met à jour le code de confidentialité d'un document déjà contenu dans le registre.
   * @param docEntry Document entry du document contenu dans le registre.
   * @param confidentialityCode  code de confidentialité choisi dans la villeagée des confidentialitys (AUCUNE, NORMALE
   * ou RESTREINTE).
   * @param confidentialityCodeDisplayName Nom d'affichage du code de confidentialité.
   * @param confidentialityCodingScheme Nom de la nomenclature du code de confidentialité.
   * @param author l'auteur de la requête.
   * @return Le code d'erreur, 0 si tout est ok.
   */
  private int updateConfidentialityCode(XDSDocumentEntry docEntry, String confidentialityCode,
                                        String confidentialityCodeDisplayName, String confidentialityCodingScheme,
                                        XDSAuthor author) {
    // Returns XDSException.NO_EXCEPTION on success. Returns -1 when the rights checker answers
    // false, and that case adds no error. Any other failure returns the number of the XDSException
    // passed to addError.
    log.debug( "Début de soumission vers le registre" );
    try {
      // Contrôle des pré-conditions.
      //---------------------------------------------------------------------------------------------------------------
      if ( (docEntry == null) || (confidentialityCode == null) || (confidentialityCode.length() == 0) ||
           (confidentialityCodeDisplayName == null) || (confidentialityCodeDisplayName.length() == 0 ) ||
           (confidentialityCodingScheme == null) || (confidentialityCodingScheme.length() == 0) || (author == null) ) {
        // Every argument must be non-null and every string non-empty; otherwise
        // NULL_ARGUMENT_XDS_EXCEPTION is reported before the registry is contacted.
        throw new XDSException( XDSException.NULL_ARGUMENT_XDS_EXCEPTION_MSG, XDSException.NULL_ARGUMENT_XDS_EXCEPTION );
      }
      // The given author replaces this request's author, so later calls on the same request use
      // it.
      setAuthor( author );

      // Contrôle des droits.
      //---------------------------------------------------------------------------------------------------------------
      RightChecker checker = RightCheckerManager.getInstance().getUpdateConfidentialityCodeRightChecker( author, docEntry );
      // A checker that refuses by throwing goes to the outer catch and returns its own number.
      // Only a plain false gives -1.
      if ( checker.hasRight() == false ) {
        return -1;
      }

      // Calcul et envoi de la requête de mise a jour au registre via les API JAXR.
      //---------------------------------------------------------------------------------------------------------------
      try {
        // Connection au registre.
        //-------------------------------------------------------------------------------------------------------------
        log.debug( "Initialisation de la connexion au registre" );
        BusinessLifeCycleManager lcm = getLifeCycleManager();
        log.debug( "Connection au registre initialisée" );
        List registryObjects = new ArrayList();

        // Récupération de l'objet à mettre à jour.
        Classification classification = docEntry.classifConfidentiality;
        // Modification de l'objet.
        ((RegistryObjectImpl)classification).setModified( true );
        ((RegistryObjectImpl)classification).setNew( false );
        // The classification object held by docEntry is changed in place, and it is flagged as
        // modified and not new, so it is saved as the existing classification and not as a new
        // one. The value, name and slot set here stay on docEntry even if the save below fails.
        classification.setValue( confidentialityCode );
        // La classificationScheme.
        XDSRegistryObjectFactory registryObjectFactory =
            new XDSRegistryObjectFactory((BusinessLifeCycleManagerImpl) lcm);
        ClassificationScheme scheme =
            registryObjectFactory.createClassificationScheme( XDSMetadataCore.XDSDOCUMENTENTRY_CONFIDENTIALITYCODE_UUID );
        // The scheme is always rebuilt from the fixed confidentiality UUID, not read from the
        // entry.
        classification.setClassificationScheme( scheme );
        // Le nom d'affichage.
        InternationalString st = registryObjectFactory.createInternationalString( confidentialityCodeDisplayName );
        classification.setName( st );
        // La nomenclature.
        Slot slot = registryObjectFactory.createSlot( XDSMetadataCore.SLOT_CODINGSCHEME, confidentialityCodingScheme);
        // The old codingScheme slot is removed first, so the classification carries only the new
        // coding scheme.
        classification.removeSlot( XDSMetadataCore.SLOT_CODINGSCHEME );
        classification.addSlot( slot );
        registryObjects.add( classification );

        // Envoi de la requête au registre.
        //-------------------------------------------------------------------------------------------------------------
        log.debug( "Soumission de la requête de mise a jour");

        // The facade runs the save on a worker thread and may end with an exception on time-out;
        // the catches below turn it into a numbered XDSException.
        BulkResponse res = (new EbxmlClientCallFacade()).saveObjects( lcm, registryObjects );
        log.debug( "Status de la mise a jour : " + res.getStatus() );
        // Only STATUS_FAILURE is an error; any other status counts as success.
        if( res.getStatus() == JAXRResponse.STATUS_FAILURE ) {

          // Nb: Un false positif sur PMD : la variable est utilisée, en évitant comme il faut le cas d'un résultat null.
          Throwable cause = new XDSException();
          // The first exception reported by the registry becomes the cause. If the registry
          // reports none, a new XDSException is kept as the cause, so cause is never null when its
          // message is read below.
          log.debug( "Echec de la requête d'interrogation " );
          Collection listError = res.getExceptions();
          if( listError != null && !listError.isEmpty()) {
            cause = (Throwable) listError.iterator().next();
          }

          // The number is always SUBMISSION_EXCEPTION, whatever the cause was.
          throw new XDSException( cause.getMessage(), cause, XDSException.SUBMISSION_EXCEPTION );
        }

        // Synchroniser le docEntry.
        //-------------------------------------------------------------------------------------------------------------
        docEntry.classifConfidentiality = classification;
        log.debug( "---- Succes de la requête de mise a jour." );
        log.debug( "---------------------------------------" );
      } catch( XDSJAXRException e ) {
        // XDSJAXRException keeps its own number, any other JAXRException gets
        // OTHER_JAXR_EXCEPTION, and any remaining exception gets GENERIC_EXCEPTION.
        throw new XDSException( e.getMessage(), e, e.getNumber() );
      } catch( JAXRException e ) {
        throw new XDSException( e.getMessage(), e, XDSException.OTHER_JAXR_EXCEPTION );
      } catch( XDSException e ) {
        // An XDSException is rethrown unchanged, so a number set above, such as
        // SUBMISSION_EXCEPTION, is not replaced by GENERIC_EXCEPTION.
        throw e;
      } catch ( Exception e ) {
        throw new XDSException( e.getMessage(), e, XDSException.GENERIC_EXCEPTION );
      }

    } catch(XDSException xex) {
      // Every failure ends here: it is logged, recorded for getXDSErrors and returned as a number.
      log.error( xex.getMessage(), xex );
      this.addError( xex );
      return xex.getNumber();
    }

    return XDSException.NO_EXCEPTION;
  }




  /**
   * Met à jour le codage statusCode d'un document déjà contenu dans le registre.<br />
   * <b>Note:</b> Si cette méthode renvoie un code d'erreur, vous pouvez consulter le détail de l'erreur via
   * la méthode <code>getXDSErrors</code><br/>
   * @param docEntry  Document entry du document contenu dans le registre dont on souhaite mettre à jour des statusCode.
   * @param statusCode code de status choisi dans la villeagée des statuts (DEPRECATED OU APPROVED).
   */
   public int updateStatus(XDSDocumentEntry docEntry, String statusCode) {
     try {
       // This follows the same pattern as updateConfidentialityCode, using the D2R2 status code
       // set and its coding scheme.
       Code statusCodeType = XDSMetadataCore.getInstance().getStatusCodesD2R2Initializer().getCode(statusCode);
       return updateStatus( docEntry, statusCodeType.getValue(),
                  statusCodeType.getName(), XDSMetadataCore.getInstance().getStatusCodeD2R2CodingScheme(), this.getAuthor() );
     } catch(XDSException xex) {
       log.error( xex.getMessage(), xex );
       this.addError( xex );
       return xex.getNumber();
     }
   }


  /**
   * Met à jour le codage statusCode d'un document déjà contenu dans le registre.
   * @param docEntry Document entry du document contenu dans le registre.
   * @param statusCode code de status choisi dans la villeagée des statuts (DEPRECATED OU APPROVED)
   * @param statusCodeDisplayName Nom d'affichage du code de status.
   * @param statusCodingScheme Nom de la nomenclature du code de status.
   * @param author l'auteur de la requête.
   * @return Le code d'erreur, 0 si tout est ok.
   */
  private int updateStatus(XDSDocumentEntry docEntry, String statusCode,
                           String statusCodeDisplayName, String statusCodingScheme,
                           XDSAuthor author) {
    // The flow and return codes are those of the private updateConfidentialityCode, except that no
    // rights checker is consulted, so -1 is never returned here.
    log.debug( "Début de soumission vers le registre" );
    try {
      // Contrôle des pré-conditions.
      //---------------------------------------------------------------------------------------------------------------
      if ( (docEntry == null) || (statusCode == null) || (statusCode.length() == 0) ||
           (statusCodeDisplayName == null) || (statusCodeDisplayName.length() == 0 ) ||
           (statusCodingScheme == null) || (statusCodingScheme.length() == 0) || (author == null) ) {
        throw new XDSException( XDSException.NULL_ARGUMENT_XDS_EXCEPTION_MSG, XDSException.NULL_ARGUMENT_XDS_EXCEPTION );
      }
      setAuthor( author );

      // Calcul et envoi de la requête de mise à jour au registre via les API JAXR.
      //---------------------------------------------------------------------------------------------------------------
      try {
        // Connection au registre.
        //-------------------------------------------------------------------------------------------------------------
        log.debug( "Initialisation de la connexion au registre" );
        BusinessLifeCycleManager lcm = getLifeCycleManager();
        List registryObjects = new ArrayList();

        // Récupération de l'objet à mettre à jour.
        Classification classification = docEntry.classifStatusD2R2;
        // Modification de l'objet.
        ((RegistryObjectImpl)classification).setModified( true );
        ((RegistryObjectImpl)classification).setNew( false );
        // The classification is changed in place on docEntry and flagged as modified and not new,
        // so the save updates the existing status classification.
        classification.setValue( statusCode );
        // La classificationScheme.
        XDSRegistryObjectFactory registryObjectFactory =
            new XDSRegistryObjectFactory((BusinessLifeCycleManagerImpl) lcm);
        ClassificationScheme scheme =
            registryObjectFactory.createClassificationScheme( XDSMetadataCore.XDSDOCUMENTENTRY_STATUSCODED2R2_UUID );
        classification.setClassificationScheme( scheme );
        // Le nom d'affichage.
        InternationalString st = registryObjectFactory.createInternationalString( statusCodeDisplayName );
        classification.setName( st );
        // La nomenclature.
        Slot slot = registryObjectFactory.createSlot( XDSMetadataCore.SLOT_CODINGSCHEME, statusCodingScheme);
        // The previous codingScheme slot is dropped first, so only the new scheme remains.
        classification.removeSlot( XDSMetadataCore.SLOT_CODINGSCHEME );
        classification.addSlot( slot );
        registryObjects.add( classification );

        // Envoi de la requête au registre.
        //-------------------------------------------------------------------------------------------------------------
        log.debug( "Soumission de la requête de mise a jour");

        // A time-out or worker failure surfaces as an exception and reaches the catches below.
        BulkResponse res = (new EbxmlClientCallFacade()).saveObjects( lcm, registryObjects );
        log.debug( "Status de la mise a jour : " + res.getStatus() );
        if( res.getStatus() == JAXRResponse.STATUS_FAILURE ) {

          // Nb: Un false positif sur PMD : la variable est utilisée, en évitant comme il faut le cas d'un résultat null.
          Throwable cause = new XDSException();
          log.debug( "Echec de la requête d'interrogation " );
          Collection listError = res.getExceptions();
          if( listError != null && !listError.isEmpty()) {
            cause = (Throwable) listError.iterator().next();
          }

          throw new XDSException( cause.getMessage(), cause, XDSException.SUBMISSION_EXCEPTION );
        }

        // Synchroniser le docEntry.
        //-------------------------------------------------------------------------------------------------------------
        docEntry.classifStatusD2R2 = classification;
        log.debug( "---- Succes de la requête de mise a jour." );
        log.debug( "---------------------------------------" );

      } catch( XDSJAXRException e ) {
        throw new XDSException( e.getMessage(), e, e.getNumber() );
      } catch( JAXRException e ) {
        throw new XDSException( e.getMessage(), e, XDSException.OTHER_JAXR_EXCEPTION );
      } catch( XDSException e ) {
        throw e;
      } catch ( Exception e ) {
        throw new XDSException( e.getMessage(), e, XDSException.GENERIC_EXCEPTION );
      }

    } catch(XDSException xex) {
      log.error( xex.getMessage(), xex );
      this.addError( xex );
      return xex.getNumber();
    }

    return XDSException.NO_EXCEPTION;
  }


} // XDSUpdateRequest
